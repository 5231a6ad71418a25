/*
 * Builds a context description string for a mapped test object from per-domain tables that are
 * filled once in the static initializer. contextTestObjectDescription picks a table by the
 * object's domain name, and getDescription looks the object up by class name and then by proxy
 * class name. A matching pattern is run through one Placeholders processor, which is created on
 * first use and bound to an MtoResolvePlaceholder that is pointed at the current object before
 * each run. isContextTestObject counts any object with a non-null description as a context object,
 * and getObjectLibrary returns one lazily created shared instance.
 */
package com.bravoria.test.ft.object.library;

import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.recorder.MtoResolvePlaceholder;
import com.bravoria.test.ft.recorder.Placeholders;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.util.FtDebug;

import java.util.Hashtable;

////////////////////////////////////////////////////////////////////////////////////
//
// This class contains default Context Object Information for various TestObjects,
// per domain.
//
//  Keys:   class or proxy class names of the test objects.
//
//  Values: placeholder patterns that are resolved against the mapped test
//          object to build its context description.
//
////////////////////////////////////////////////////////////////////////////////////
public class ObjectLibrary {
	private static FtDebug debug  = new FtDebug("library");
	
	/**
	 * Created at its declaration, ahead of the static block that fills it; the other tables are
	 * created inside that block, and the capacity arguments only size them.
	 */
	private static Hashtable htmlContextData = new Hashtable(24);
	private static Hashtable javaContextData;
	private static Hashtable netContextData;
	private static Hashtable winContextData;
	private static Hashtable sapContextData;
	private static Hashtable flexContextData;
	private static ObjectLibrary defaultObjectLibrary = null;

	static {
		// The HTML keys are plain class names, while most of the other tables use proxy names with
		// a leading dot; getDescription tries both names, so either kind of key can match.
		htmlContextData.put("Html.HtmlBrowser", "HTML Browser");
		htmlContextData.put("Html.HtmlDocument", "%map:role%: ^%map:.title%: ^%map:.url%");
		
		// Java Data
		javaContextData = new Hashtable(24);

		javaContextData.put(".java.awt.FrameProxy", "%map:role%: %map:.captionText%");
		javaContextData.put(".java.awt.WindowProxy", "%map:role%: %map:.captionText%");
		javaContextData.put(".java.jfc.JFrameProxy", "%map:role%: %map:.captionText%");
		javaContextData.put("java.awt.Dialog", "%map:role%: %map:.captionText%");
		javaContextData.put(".java.awt.FileDialogProxy", "%map:role%^: %map:.mode%^" +
			"^: %map:.captionText%^");
		javaContextData.put(".java.awt.PanelProxy", "%map:role%^: %map:.tabText%%map:" +
			".tabIndex%^");
		javaContextData.put(".java.jfc.JPanelProxy", "%map:role%^: %map:.tabText%%map:" +
			".tabIndex%^");
		javaContextData.put(".java.swt.ShellProxy", "%map:role%: %map:.captionText%");
		javaContextData.put(".java.swt.ViewFormProxy", "%map:role%: %map:text%");

		// The option defaults to true, so by default the CompositeProxy entry is left out and such
		// objects get no description from this table.
		boolean useCompositeContainer = FtInstallOptions.getBooleanOption("rational.test.ft.java.swt.composite.mapped", true);
		if(useCompositeContainer==false)
			javaContextData.put(".java.swt.CompositeProxy", "%map:role%^: %map:.tabText%%map:" +
			".tabIndex%^");	
		javaContextData.put(".java.swt.GroupProxy", "%map:role%: %map:text%");
		
		// Dotnet Data
		netContextData = new Hashtable(24);
		netContextData.put(".Net.FormProxy", "%map:role%: ^%map:.processName%: ^%map:Text%");

		netContextData.put(".Net.TabPageProxy", "%map:role%: ^%map:TabIndex%: ^%map:Text%");

		netContextData.put(".Net.DataGridProxy", "%map:role%: ^%map:Name%: ^%map:Text%");

		// win Data
		winContextData = new Hashtable(24);
		winContextData.put(".Win.TopLevelWindowProxy", "%map:role%: ^%map:.processName%: ^%map:" +
			".text%");
		
		// sap Data
		sapContextData = new Hashtable(8);
		
		sapContextData.put(".SAP.SAPGuiMainWindowProxy", "%map:role%: %map:Text%");
		sapContextData.put(".SAP.SAPGuiModalWindowProxy", "%map:role%: %map:Text%");
		sapContextData.put(".SAP.SAPGuiTabProxy", "%map:role%: %map:#name%");	
		sapContextData.put(".SAP.SAPGuiDialogShellProxy", "%map:role%: %map:#name%");
		
		
		// flex Contexts
		flexContextData = new Hashtable(24);
		flexContextData.put(".flex.FlexApplicationProxy", "Flex %map:role%: %map:#name%");														
		flexContextData.put(".flex.FlexAccordionProxy", "%map:role%: %map:#name%");						
		flexContextData.put(".flex.FlexAlertProxy", "%map:role%: %map:#name%");										
		flexContextData.put(".flex.FlexBoxProxy", "%map:role%: %map:#name%");											
		flexContextData.put(".flex.FlexButtonBarProxy", "%map:role%: %map:#name%");												
		flexContextData.put(".flex.FlexChartProxy", "%map:role%: %map:#name%");										
		flexContextData.put(".flex.FlexContainerProxy", "%map:role%: %map:#name%");							
		flexContextData.put(".flex.FlexDataGridProxy", "%map:role%: %map:#name%");							
		flexContextData.put(".flex.FlexDateFieldProxy", "%map:role%: %map:#name%");						
		flexContextData.put(".flex.FlexLinkBarProxy", "%map:role%: %map:#name%");												
		flexContextData.put(".flex.FlexMenuProxy", "%map:role%: %map:#name%");										
		flexContextData.put(".flex.FlexPanelProxy", "%map:role%: %map:#name%");										
		flexContextData.put(".flex.FlexRichTextEditorProxy", "%map:role%: %map:#name%");										
		flexContextData.put(".flex.FlexTabNavigatorProxy", "%map:role%: %map:#name%");									
		flexContextData.put(".flex.FlexTitleWindowProxy", "%map:role%: %map:#name%");
		
	}

	public static ObjectLibrary getObjectLibrary(){
		if(defaultObjectLibrary  == null)
			defaultObjectLibrary  = new ObjectLibrary();
		return defaultObjectLibrary ;
	}

	/**
	 * Runs the full lookup and placeholder processing, so it costs as much as
	 * contextTestObjectDescription; an empty result has already become null and counts as false.
	 */
	public boolean isContextTestObject(IMappedTestObject mto) {
		if (contextTestObjectDescription(mto) != null)
			return true;
		return false;
	}

	/**
	 * The two fields are created together and then reused across calls, so they hold whichever
	 * object was described last.
	 */
	private MtoResolvePlaceholder resolver = null; 
	private Placeholders processPlaceholders = null;

	public String contextTestObjectDescription(IMappedTestObject mto) {
		if ( null == mto )
			return null;
		
		// Domain names match case-insensitively, so "JAVA" selects the Java table; "html" or any
		// other name falls through to the HTML table.
		String domain = mto.getDomainName();
		if (domain.equalsIgnoreCase("java"))
			return getDescription(javaContextData,mto);
		else if (domain.equalsIgnoreCase("win"))
			return getDescription(winContextData,mto);
		else if (domain.equalsIgnoreCase("net"))
			return getDescription(netContextData,mto);
		else if (domain.equalsIgnoreCase("sap"))
			return getDescription(sapContextData,mto);
		else if (domain.equalsIgnoreCase("flex"))
			return getDescription(flexContextData,mto);
		else
			return getDescription(htmlContextData,mto);
	}
	
	private String getDescription(Hashtable table, IMappedTestObject mto) {
		// The class name wins over the proxy class name; for example, a "java.awt.Dialog" object
		// matches directly, and a proxy key such as ".java.awt.FrameProxy" is tried only when the
		// class name has no entry.
		Object description = table.get(mto.getClassName());
		if(description == null)
			description = table.get(mto.getProxyClassName());
			
		if ( FtDebug.DEBUG ) debug.debug(mto.getSimpleDescription()+": "+description);

		if ( null != description ) {
			// Only processPlaceholders is tested, because resolver is always assigned in the same
			// step.
			if ( null == processPlaceholders ) {
				resolver = new MtoResolvePlaceholder();
				processPlaceholders = new Placeholders(resolver);
			}
			// This must come before process so the placeholders resolve against this object and
			// not the one from the previous call.
			resolver.updateMappedTestObject(mto);
			description = processPlaceholders.process((String)description);
			// An empty result becomes null, so callers and isContextTestObject treat it as having
			// no context description.
			if ( description != null &&  description.equals("") )
				description = null;
		}
		return (String)description;
	}
}
