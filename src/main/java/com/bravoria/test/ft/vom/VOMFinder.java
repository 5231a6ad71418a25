/*
 * Finds the stored visual map entry and image file that match a mapped test object, with one
 * finder per datastore. Each finder keeps a top-level object map and reloads it when the file's
 * modification time moves past the time recorded at the last load. A lookup first matches the
 * object's top-level parent in that map to get a unique name, and loads the per-window map file
 * named after it from the image directory. It then walks down the object's ancestry to find the
 * matching node. The image file name is the unique name, plus an underscore and the node's first
 * VOM id when that id is non-zero.
 */
package com.bravoria.test.ft.vom;

import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.util.FileManager;

import java.io.File;
import java.util.Hashtable;

public class VOMFinder
{
    /**
     * One finder per datastore string, shared by all callers for as long as the class is loaded.
     */
    private static Hashtable vomFinders = new Hashtable();
    private ObjectMap topLevelOM = null;
    private String datastore = null;
    private String imgDir = null;
    private long lastModified = -1;
    
    /**
     * Synchronized so that two threads asking for the same datastore cannot both create and store
     * a finder.
     */
    public static synchronized VOMFinder getVomFinder( String datastore )
    {
       Object obj = vomFinders.get( datastore ); 
       if( obj == null )
       {
           obj = new VOMFinder( datastore );
           vomFinders.put( datastore, obj );
       }
       return ( VOMFinder ) obj;
    }
    
    private VOMFinder( String dataStore )
    {
        this.datastore = dataStore;
        this.imgDir =   VisualObjectMapUtil.getImageDir( datastore );
        File topLevelOMFile = new File( VisualObjectMapUtil.getTopLevelVOM( datastore ) );
        // A missing file leaves topLevelOM null and lastModified at -1; each findMatch call then
        // tries to load it again.
        if( topLevelOMFile.exists() )
        {
            topLevelOM = ObjectMap.load( topLevelOMFile );
            lastModified = topLevelOMFile.lastModified(); 
        }
    }
    
    public VOMFindResult findMatch( IMappedTestObject testObj )
    {
        
        VOMFindResult result  = new VOMFindResult();

        // The reload check comes first so that the match runs against the current file contents.
        if( shouldReloadTopVom() ) reloadTopVom();
        if( topLevelOM == null ) return new VOMFindResult();
       
        // A null unique name means no top-level match, and the empty result made above is
        // returned.
        IMappedTestObject topObject =  VisualObjectMapUtil.getMatchingTopObject( testObj, topLevelOM );
        String uniqueID =  VisualObjectMapUtil.getMappedTopLevelUniqueName( topObject );

        if ( uniqueID != null )
        {
            String omFileName = new File( imgDir, uniqueID + "." + FileManager.getFileSuffix( FileManager.VISUAL_MAP ) ).getPath(); 
            ObjectMap om = ObjectMap.load( new File( omFileName ) );
            // Only the first top-level object of the per-window map is used; the map is cleaned up
            // once that object is taken.
            topObject = om.getTopLevelObjects()[0];
            om.cleanup();
            IMappedTestObject tempObj = findMatch( topObject, testObj );
            // vomId stays 0 when the matched node has no VOMRectangles under "#rectangle".
            int vomId = 0;
            if( tempObj != null ){
                Object obj = tempObj.getProperty( "#rectangle" );
                if ( ( obj != null ) && ( obj instanceof VOMRectangles ) ){
                    vomId =  ( ( VOMRectangles ) obj ).getFirstVomID();
                }
                // For example, unique name "win" with vomId 3 gives "win_3" plus the image suffix,
                // while vomId 0 gives just "win".
                String imgFileName = new File( imgDir, getImgNameWithVomID( uniqueID, vomId ) + "." + FileManager.getFileSuffix( FileManager.IMAGE ) ).getPath();
                result = new VOMFindResult( imgFileName, tempObj, topObject, omFileName , vomId );
            }else{
                System.out.println( "Vom not found"  );
            }
        }
       
        return result;
    }
    
    private String getImgNameWithVomID( String fileName, int vomId )
    {
        StringBuffer sb = new StringBuffer( fileName );
        if( vomId != 0 ){
            sb.append( "_" );
            sb.append( vomId );
        }
        return sb.toString();
    }
    
    public VOMFindResult findMatch( String imgFilePath )
    {
        VOMFindResult result = new VOMFindResult();
        File imgFile = new File( imgFilePath );
        if( imgFile.exists() )
        {
            String imgFileName = FileManager.stripFileSuffix( imgFile.getName() );
            // Undoes the naming in getImgNameWithVomID: a file "win_3" with its suffix yields name
            // "win" and id 3, and a name without an underscore keeps id 0. Text after the last
            // underscore that is not an integer throws NumberFormatException.
            int lastIndex = imgFileName.lastIndexOf( "_" );
            int vomId = 0;
            if( lastIndex != -1 ){
                String temp = imgFileName.substring( 0, lastIndex );
                String tempVomId = imgFileName.substring( lastIndex + 1 );
                vomId =  Integer.parseInt( tempVomId );
                imgFileName = temp;
            }
            String omFileName = new File( imgDir, imgFileName + "." + FileManager.getFileSuffix( FileManager.VISUAL_MAP ) ).getPath();
            ObjectMap om = ObjectMap.load( new File( omFileName ) );
            IMappedTestObject topObject = om.getTopLevelObjects()[0];
            om.cleanup();
            // No matched node is set here, only the image path, the top object, the map file and
            // the id.
            result = new VOMFindResult( imgFile.getAbsolutePath(), null,  topObject, omFileName );
            result.setVomID( vomId );
        }
        
        return result;
    }
    
    /**
     * True when nothing is loaded, or when the loaded file is newer than the time saved at the
     * last load.
     */
    private boolean shouldReloadTopVom()
    {
        if( topLevelOM == null ) return true;
        File topLevelOm =  topLevelOM.getFile();
        if( topLevelOm.lastModified() > lastModified ) return true;
        return false;
    }
    
    private void reloadTopVom()
    {
        // With a map loaded, the old map is cleaned up and its own file is loaded again; without
        // one, the datastore's path is tried, and nothing changes if that file is still missing.
        if( topLevelOM != null )
        {
            File topLevelVomFile = topLevelOM.getFile();
            topLevelOM.cleanup();
            topLevelOM = ObjectMap.load( topLevelVomFile );
            lastModified = topLevelVomFile.lastModified(); 
        }
        else
        {
            File topLevelOMFile = new File( VisualObjectMapUtil.getTopLevelVOM( datastore ) );
            if( topLevelOMFile.exists() ){
                topLevelOM = ObjectMap.load( topLevelOMFile );
                lastModified = topLevelOMFile.lastModified(); 
            }
        }
        
    }
    
    /**
     * Rebuilds selectObj's ancestry up to its top visual parent, then matches it level by level
     * from root. A scoreNode result of 0 counts as a match, so a non-zero score at the top level
     * returns null.
     */
    private IMappedTestObject findMatch( IMappedTestObject root, IMappedTestObject selectObj )
    {
        IMappedTestObject newMto =  VisualObjectMapUtil.constructHierarchy( selectObj, VisualDomain.getTopVisualParent(selectObj) );
        IMappedTestObject topParent = newMto.getTopParent();
        int score =  VisualObjectMapUtil.scoreNode( root, topParent );
        if( score == 0 )
        {
            IMappedTestObject[] temp = topParent.getChildren();
            IMappedTestObject tempRoot = root;
            // Follows only the first child at each level of the rebuilt chain. The result is the
            // node matched at the deepest level, or null as soon as a level finds no match among
            // tempRoot's children.
            while( ( temp != null ) && ( temp.length > 0 ) && ( tempRoot != null ) )
            {
               tempRoot = findInternalMatch( tempRoot.getChildren(), temp[0] );
               temp = temp[0].getChildren();
            }
            return tempRoot;
        }
        
        return null;
    }
    
    private IMappedTestObject findInternalMatch( IMappedTestObject[] children, IMappedTestObject selectObj )
    {
        // Returns the first child in array order that scores 0; later children that also score 0
        // are never reached.
        if( ( children ==  null ) || ( children.length <= 0 ) || ( selectObj == null ) ) return null;
        int len = children.length;
        for ( int i = 0; i < len; i++ )
        {
            if( VisualObjectMapUtil.scoreNode( children[i], selectObj ) == 0 )
                return children[i];
        }
        
        return null;
    }

}
