/*
 * Defines the HTML visual domain, where a document test object marks the top of a visual hierarchy
 * and a synthetic browser object stands above it.
 */
package com.bravoria.test.ft.vom;

import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.object.map.MappedTestObject;

public class VisualHtmlTestDomain extends VisualTestDomain
{

    public VisualHtmlTestDomain()
    {
        
    }
    
    public IMappedTestObject getTopVisualParent( IMappedTestObject mto )
    {
        // Starts with mto itself and returns the nearest object up the chain whose test object
        // class name ends with "DocumentTestObject", or null when none does.
        IMappedTestObject topParent = mto;
        while ( ( topParent != null ) )
        {
            if( isDocumentTestObject( topParent ) ) break;
            topParent = topParent.getParent();
        }
        return topParent;
        
    }
    
    public IMappedTestObject[] getTopVisualParentForTopObjects( IMappedTestObject  topObj  )
    {    
        // A null or non-document object yields null rather than an empty array.
        if( (  ( topObj != null ) )  && isDocumentTestObject( topObj ) )
            return new IMappedTestObject[]{ topObj };
        else
            return null;
    }
    
    private static boolean isDocumentTestObject( IMappedTestObject mto )
    {
        if ( ( mto != null ) && mto.getTestObjectClassName().endsWith( "DocumentTestObject" ) )
            return true;
        return false;
    }
    
    public IMappedTestObject getTopAUTParent( IMappedTestObject mto )
    {
          // Builds a new browser object with fixed names on every call; the argument is never
          // read.
          IMappedTestObject parentMto = new MappedTestObject();
          parentMto.setClassName( "Html.HtmlBrowser" );
          parentMto.setTestObjectClassName( "BrowserTestObject" );
          parentMto.setDomainName( "Html" );
          parentMto.setSimpleName( "htmlBrowser" );
          parentMto.setRole( "Browser" );
          parentMto.setProxyClassName( ".html.HtmlBrowserProxy" );
          parentMto.setDescriptiveName( "htmlBrowser" );
          return parentMto;
      }
    
}
