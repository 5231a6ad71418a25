/*
 * Finds the functional test script playback engine among the contributions to an Eclipse extension
 * point, creates it once and keeps it in a static field. Later getScriptPlayback calls reuse that
 * instance and only pass it new parameters through initParams. getCurrentScriptPlayback starts a
 * load with empty parameters if no engine exists yet.
 */
package com.ibm.rational.test.ft.extensions;

import com.bravoria.test.ft.util.FtDebug;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ScriptPlaybackExtensionUtil {

	// script playback extension attributes
	private static final String PLAYBACK_ID = "PlaybackId";
	private static final String PLAYBACK_CLASS = "PlaybackClass";

	private static final String PlaybackExtensionID = "com.ibm.rational.test.ft.clientbase.ScriptPlayback";

	private static final String FunctionalTestPlaybackId = "rftplayback"; // do not translate

	/**
	 * Stays null while no matching contribution loads, so each call then scans the registry again.
	 */
	private static IScriptPlayback scriptPlbk;

	private static final FtDebug debug = new FtDebug("playback"); //$NON-NLS-1$

	/**
	 * Loads the functional test script playback extension and returns the
	 * IScriptPlayback object (a singleton), initialized with the given
	 * parameters.
	 * 
	 * @return IScriptPlayback or null if none could be loaded
	 */
	public static  IScriptPlayback getScriptPlayback(String datastore, String scriptName, Object[] args, int iterationCount){

		
		try {
			// The anonymous parameter objects capture this call's arguments, so the engine reads
			// the current values and not those from the first load.
			if (scriptPlbk != null) {
				
				scriptPlbk.initParams(new IScriptPlaybackExtensionUtilParams() {
					public String getDataStore(){
						return datastore;
					}
					public String getScriptName(){
						return scriptName;
					}
					public Object[] getArgs(){
						return args;
					}
					public int getIterationCount(){
						return iterationCount;
					}
				});
				
				return scriptPlbk;
			}

			IExtensionPoint extp = null;

			extp = Platform.getExtensionRegistry().getExtensionPoint(
					PlaybackExtensionID);

			if (extp == null) {

				return null;
			}

			IExtension[] ext = extp.getExtensions();

			if (ext == null) {
				return null;
			}
			for (int i = 0; i < ext.length; i++) {

				IConfigurationElement[] ice = ext[i]
						.getConfigurationElements();

				if (ice == null) {
					continue;
				}

				for (int j = 0; j < ice.length; j++) {


                    String playbackId = ice[j].getAttribute(PLAYBACK_ID);
							
                    // Only the exact, case-sensitive id "rftplayback" matches; the null and empty
                    // checks only skip other contributions sooner.
                    if (playbackId == null || playbackId.equalsIgnoreCase("") || !playbackId.equals(FunctionalTestPlaybackId)){
								// not the functional test playback

                    	continue;
					}
							
                    IExtension plbkExt = ice[j].getDeclaringExtension();

					if (plbkExt == null || plbkExt.isValid() == false) {

						 continue; // configuration element is not enabled
					}

                    // If creating the class throws, the catch below ends the whole scan and
                    // returns null. ProjectClassPathManager differs here: it skips only the
                    // failing provider.
                    Object plbkClass = ice[j].createExecutableExtension(PLAYBACK_CLASS);

                    if (plbkClass != null
                            && plbkClass instanceof IScriptPlayback) {
                    	// The field is set only after initParams has run, so a failed load leaves
                    	// nothing stored.
                    	IScriptPlayback plbk = (IScriptPlayback) plbkClass;
								
						plbk.initParams(new IScriptPlaybackExtensionUtilParams() {
							public String getDataStore(){
								return datastore;
							}
							public String getScriptName(){
								return scriptName;
							}
							public Object[] getArgs(){
								return args;
							}
							public int getIterationCount(){
								return iterationCount;
							}
						});
							scriptPlbk = plbk;
							// The first matching element wins, and later contributions with the
							// same id are never created.
							return scriptPlbk;
               }
				}
			}

		} catch (Throwable e) {
			debug.stackTrace("Script playback extension unavailable", e, FtDebug.ERROR); //$NON-NLS-1$
		}

		return null;
	}

	public static IScriptPlayback getCurrentScriptPlayback(){
		if (scriptPlbk == null){
			// The load uses a null datastore, script name and args with zero iterations. If it
			// fails, scriptPlbk stays null and null is returned.
			getScriptPlayback(null, null, null, 0);
		}
		return scriptPlbk;
	}
}
