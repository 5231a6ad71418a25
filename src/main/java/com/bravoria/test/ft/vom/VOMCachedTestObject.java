/*
 * Caches a visual-object-map entry as a recorder test object, answering most queries from a mapped
 * test object and from tables built once at construction. The constructor copies the mapped
 * object's property names and values into a recognition table. It also splits each
 * verification-point test data entry into two tables keyed by its type: one holds the localized
 * string and the other holds the data object. Property reads go to the property table passed in,
 * map reads go to the current mapped object, and the screen image is whatever was last given to
 * setImage. Many members return fixed values or null, and several setters do nothing.
 */
package com.bravoria.test.ft.vom;

import com.bravoria.test.ft.object.TestObjectReference;
import com.bravoria.test.ft.object.interfaces.DomainTestObject;
import com.bravoria.test.ft.object.interfaces.ProcessTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.recorder.CachedTestObject;
import com.bravoria.test.ft.recorder.TestObjectManager;
import com.bravoria.test.ft.script.ScriptCommandFlags;
import com.bravoria.test.ft.value.MethodInfo;
import com.bravoria.test.ft.vom.vp.VomVpTestData;
import com.bravoria.test.ft.vp.ITestData;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

public class VOMCachedTestObject extends CachedTestObject
{

    /**
     * The object that every map-based getter reads; setMappedObject replaces it without rebuilding
     * the recognition table.
     */
    IMappedTestObject mto;
    /**
     * The same vector given to the constructor, held by reference, so clearCache empties the
     * caller's vector as well.
     */
    java.util.Vector vpTestData;
    /**
     * propData is the caller's table held by reference; recoProperties maps property names to the
     * mapped object's values; testData maps each test data type to its localized string, and
     * controlTestData maps the same type to its data object.
     */
    Hashtable propData, recoProperties, testData, controlTestData;
    /**
     * Stays null until setImage is called; getImage returns whatever was last stored here.
     */
    BufferedImage controlImage;

    public VOMCachedTestObject( TestObject testObj, TestObjectManager testObjMgr, Hashtable propData,
                                Vector td, IMappedTestObject mto )
    {
        // The test object and manager go to the base class; only the mapped object, the vector and
        // the tables are kept by this class.
        super( testObj, testObjMgr );
        this.mto = mto;
        vpTestData = td;
        this.propData = propData;
        // Empty tables are created first so that each getter returns a non-null table even when
        // population finds nothing to add, and so that populateTestData has tables to write into.
        recoProperties = new Hashtable();
        testData = new Hashtable();
        controlTestData = new Hashtable();
        // Population runs last because it needs the tables above to exist; recognition properties
        // are read from the mapped object passed in, the same one just stored.
        populateRecognitionProperties( mto );
        populateTestData( td );
    }

    private void populateRecognitionProperties( IMappedTestObject mto )
    {
        String[] propNames = mto.getPropertyNames();
        // A null or empty name list leaves the empty table from the constructor in place.
        if ( ( propNames == null ) || ( propNames.length <= 0 ) )
        {
            return;
        }
        int len = propNames.length;
        // Replaces the constructor's table with one sized to the name count, using a load factor
        // of 1.0.
        recoProperties = new Hashtable( len, 1.0f );
        for ( int i = 0; i < len; i++ )
        {
            String key =  propNames[i];
            // Hashtable.put throws NullPointerException on a null value, so every listed name
            // needs a non-null property in the mapped object.
            recoProperties.put( key, mto.getProperty( key ) );
        }
    }

    private void populateTestData( Vector td )
    {
        // A null or empty vector adds nothing, so both test data tables stay empty.
        if ( ( td == null ) || ( td.size() <= 0 ) )
        {
            return;
        }
        for ( int i = 0; i < td.size(); i++ )
        {
            // Each element must be a VomVpTestData, or this cast throws ClassCastException; the
            // local name hides the field of the same name.
            VomVpTestData vpTestData = (VomVpTestData) td.get( i );
            // Entries sharing a type overwrite each other in both tables, so with two entries of
            // type T the second one's string and data are kept.
            testData.put( vpTestData.getTestDataType(), vpTestData
                    .getLocalizedString() );
            controlTestData.put( vpTestData.getTestDataType(), vpTestData
                    .getData() );
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#clearCache()
     */
    public void clearCache()
    {
        // Only the vector and the property table are cleared; the recognition properties, both
        // test data tables and the image are kept. Both cleared objects are shared with the
        // caller, so the caller sees them empty too.
        if ( vpTestData != null )
        {
            vpTestData.clear();
        }
        if ( propData != null )
        {
            propData.clear();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getDescriptiveName()
     */
    public String getDescriptiveName()
    {
        return mto.getDescriptiveName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getDomain()
     */
    public DomainTestObject getDomain()
    {
        // TODO: Implement if needed
        return null;
    }

    /* (non-Javadoc)
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getImage()
     */
    public BufferedImage getImage()
    {
        // Returns the image last passed to setImage, or null if none was set.
        return controlImage;
    }
    
    /**
     * Stores the reference as given; a later call replaces it.
     */
    public void setImage( BufferedImage ctrlImage )
    {
        controlImage = ctrlImage;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getMappableChildren()
     */
    public CachedTestObject[] getMappableChildren()
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getMappableParent()
     */
    public CachedTestObject getMappableParent()
    {
        // TODO: Implement if needed
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getMappedObject()
     */
    public IMappedTestObject getMappedObject()
    {
        // The object set by the constructor or by the latest setMappedObject.
        return mto;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getMethods()
     */
    public MethodInfo[] getMethods()
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getNonValueProperties()
     */
    public Hashtable getNonValueProperties()
    {

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getObjectClassName()
     */
    public String getObjectClassName()
    {
        return mto.getClassName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getObjectReference()
     */
    public TestObjectReference getObjectReference()
    {
        // TODO: Implement if needed
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getOwnedObjects()
     */
    public CachedTestObject[] getOwnedObjects()
    {
        // TODO: Implement if needed
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getOwner()
     */
    public CachedTestObject getOwner()
    {
        // TODO: Implement if needed
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getParent()
     */
    public CachedTestObject getParent()
    {
        // TODO: Implement if needed
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getProcess()
     */
    public ProcessTestObject getProcess()
    {
        // TODO: Implement if needed
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getProperties()
     */
    public Hashtable getProperties()
    {
        // Returns the live table given to the constructor, so changes made through it reach this
        // object and the caller alike.
        return propData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getProperty(java.lang.String)
     */
    public Object getProperty( String propertyName )
    {
        // Reads the constructor's property table, unlike getPropertyFromMap, which reads the
        // mapped object; a null table or a null name throws NullPointerException.
        return propData.get( propertyName );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getPropertyFromMap(java.lang.String)
     */
    public Object getPropertyFromMap( String propertyName )
    {
        // Reads straight from the current mapped object, so it reflects setMappedObject, while
        // getRecognitionProperties still holds the values copied at construction.
        return mto.getProperty( propertyName );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getRecognitionProperties()
     */
    public Hashtable getRecognitionProperties()
    {

        return recoProperties;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getRecognitionPropertyWeight(java.lang.String)
     */
    public int getRecognitionPropertyWeight( String propertyName )
    {

        // The weight comes from the current mapped object, not from the copied recognition table.
        return mto.getPropertyWeight( propertyName );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getRole()
     */
    public String getRole()
    {
        return mto.getRole();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getScreenRectangle()
     */
    public Rectangle getScreenRectangle()
    {
         // Gives the same rectangle as getVisibleArea, since both pass the mapped object and 0 to
         // the helper.
         return VisualObjectMapUtil.getRectangle( mto, 0 );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getScriptCommandFlags()
     */
    public ScriptCommandFlags getScriptCommandFlags()
    {
       return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getStandardProperties()
     */
    public Hashtable getStandardProperties()
    {
        return super.getStandardProperties();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getTestData(java.lang.String)
     */
    public ITestData getTestData( String testDataType )
    {

        // Returns the data object stored for the type, cast to ITestData; an unknown type gives
        // null.
        return (ITestData) controlTestData.get( testDataType );
    }
    

    /* (non-Javadoc)
     * @see com.bravoria.test.ft.recorder.CachedTestObject#updateTestData(java.lang.String, com.bravoria.test.ft.vp.ITestData)
     */
    public ITestData updateTestData( String testDataType, ITestData data )
    {
       // Ignores both arguments and stores nothing, so getTestData keeps returning the data built
       // by the constructor.
       return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getTestDataTypes()
     */
    public Hashtable getTestDataTypes()
    {
        // Keys are the test data types and values are the localized strings, not the ITestData
        // objects that getTestData returns.
        return testData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getTestObject()
     */
    public TestObject getTestObject()
    {
        return super.getTestObject();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getTopMappableParent()
     */
    public CachedTestObject getTopMappableParent()
    {
        // TODO: Implement if needed
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getTopParent()
     */
    public CachedTestObject getTopParent()
    {
        // TODO: Implement if needed
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#getVisibleArea()
     */
    public Rectangle getVisibleArea()
    {
        return VisualObjectMapUtil.getRectangle( mto, 0 );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#hasImage()
     */
    public boolean hasImage()
    {
        return super.hasImage();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#invoke(java.lang.String, java.lang.String, java.lang.Object[])
     */
    public Object invoke( String method, String methodSignature, Object[] parms )
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#invoke(java.lang.String)
     */
    public Object invoke( String method )
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#isDeepCache()
     */
    public boolean isDeepCache()
    {
        // A fixed answer that does not depend on any field.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#isMappedObject()
     */
    public boolean isMappedObject()
    {
        return true; // Always true
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#isRepresentingScreen()
     */
    public boolean isRepresentingScreen()
    {
        //TODO: Implement If needed
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#isSameObject(com.bravoria.test.ft.recorder.CachedTestObject)
     */
    public boolean isSameObject( CachedTestObject other )
    {
        // TODO: Implement if needed
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#isTemporal()
     */
    public boolean isTemporal()
    {
        // Also fixed, whatever state the object is in.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#loadData(boolean)
     */
    public void loadData( boolean justRecognitionInfo )
    {
       
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#recognizeOCRText()
     */
    public String recognizeOCRText()
    {
        return super.recognizeOCRText();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#setImageTmpName(java.lang.String)
     */
    public void setImageTmpName( String name )
    {
        super.setImageTmpName( name );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#setMappedObject(com.bravoria.test.ft.object.map.IMappedTestObject)
     */
    public void setMappedObject( IMappedTestObject mappedObject )
    {
        // Swaps the object used by the delegating getters; recoProperties and both test data
        // tables still hold what was built from the earlier object.
        this.mto = mappedObject;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#setProperty(java.lang.String, java.lang.Object)
     */
    public void setProperty( String propertyName, Object propertyValue )
    {
        // The value goes only to the base class; this class does not add it to propData, which is
        // what getProperty reads.
        super.setProperty( propertyName, propertyValue );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#setRepresentingScreen(boolean)
     */
    public void setRepresentingScreen( boolean val )
    {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#setTestObject(com.bravoria.test.ft.object.interfaces.TestObject)
     */
    protected void setTestObject( TestObject testObject )
    {
        // Leave empty

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#unregister()
     */
    public void unregister()
    {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#waitForExistence()
     */
    public void waitForExistence()
    {
        // TODO: Implement if needed
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravoria.test.ft.recorder.CachedTestObject#waitForExistence(double, double)
     */
    public void waitForExistence( double maximumFindObjectTime,
                                  double findObjectWaitBetweenRetry )
    {

    }
}
