/*
 * Defines the PDF visual domain, where an object whose proxy class name ends with "PageProxy"
 * marks a page and a synthetic reader window is built above it. Top-level lookups return a
 * top-level subitem window together with its direct page children.
 */
package com.bravoria.test.ft.vom;

import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.object.map.MappedTestObject;
import com.bravoria.test.ft.script.ProcessName;

import java.util.ArrayList;

public class VisualPdfTestDomain extends VisualTestDomain
{
    
    public IMappedTestObject getTopVisualParent( IMappedTestObject mto )
    {
        // Checks mto itself first, then each parent in turn.
        IMappedTestObject topVisualParent = mto;
        while ( ( topVisualParent != null ) )
        {
            if( isPageProxy( topVisualParent ) ) break;
            topVisualParent = topVisualParent.getParent();
        }
        if( topVisualParent != null ) return topVisualParent;
        // No page was found, so the top parent of the chain is used instead; mto must be non-null
        // to reach this call.
        return mto.getTopParent();
    }
    
    private static boolean isPageProxy( IMappedTestObject mto )
    {
        if ( ( mto != null ) && mto.getProxyClassName().endsWith( "PageProxy" ) )
            return true;
        return false;
    }
    
    public IMappedTestObject[] getTopVisualParentForTopObjects( IMappedTestObject    topObj  )
    {       
        // For example, a window with children page, toolbar, page gives a three-element array: the
        // window and then both pages, in child order. Any other object, null included, is wrapped
        // alone in a one-element array.
        if( (  ( topObj != null ) )  && (topObj.getTestObjectClassName().endsWith( "TopLevelSubitemTestObject")))
        {
        	ArrayList topObject = new ArrayList();
        	topObject.add( topObj );
        	IMappedTestObject[] children = topObj.getChildren();
        	if( children != null && children.length > 0 )
        	{
        		int childLen = children.length;
        		for ( int j = 0; j < childLen; j++ )
				{
        			if( isPageProxy( children[j] ) ) topObject.add( children[j] );
				}
        	}
        	return ( IMappedTestObject[] ) topObject.toArray( new IMappedTestObject[0]);
        }    
        else
            return new IMappedTestObject[]{ topObj };
    }
    
    public IMappedTestObject getTopAUTParent( IMappedTestObject newMto )
    {
        IMappedTestObject topVisualParent = getTopVisualParent( newMto );
        // Only a page at the top of the visual chain gets a window; every other case returns null.
        if( topVisualParent != null && isPageProxy( topVisualParent ) )
        {
            IMappedTestObject topAUTParent =  new MappedTestObject();
            topAUTParent.setClassName( "PdfTopLevelWindow" );
            topAUTParent.setTestObjectClassName( "TopLevelSubitemTestObject" );
            topAUTParent.setDomainName( "Pdf" );
            topAUTParent.setSimpleName( "PdfReader" );
            topAUTParent.setRole( "Window" );
            topAUTParent.setProxyClassName( ".Pdf.TopLevelWindowProxy" );
            topAUTParent.setDescriptiveName( "PdfReader" );
            
            ProcessName pn = new ProcessName( "AcroRd32.exe" );
            // The process name is set with 100 as the third argument, and the title below uses 30.
            topAUTParent.setProperty( ".processName", pn, 100 );
            
            // The title comes from the top parent of newMto, not from the page; a missing
            // ".vomTopId" leaves the window without a title.
            Object titleId = newMto.getTopParent().getProperty( ".vomTopId" );
            if( titleId != null )              
            topAUTParent.setProperty( ".title", titleId.toString(), 30 );
            
            return topAUTParent;
        }
        
        return null;
    }
    
}
