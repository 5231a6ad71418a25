/*
 * Locates and instantiates recorder implementations contributed to an Eclipse extension point,
 * then hands them their configuration. Every public getter funnels through
 * getScriptRecordInternal, and the getters differ only in which class attribute is instantiated.
 * Each getter then wraps the caller's arguments in an anonymous params object and passes it to
 * initParams or initKWParams. Script and keyword recorders share one static cached instance, so
 * whichever getter creates it first decides its class; pseudo recorders are built anew on each
 * call and never cached.
 */
package com.ibm.rational.test.ft.extensions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ScriptRecordExtensionUtil {
	/**
	 * Attribute names read from each configuration element: RECORD_ID identifies the contribution,
	 * while RECORD_CLASS, KEYWORD_SCRIPT_RECORD_CLASS and PSEUDO_RECORDER_CLASS name the class
	 * attribute handed to createExecutableExtension.
	 */
	private final static String RECORD_ID = "RecordId"; //$NON-NLS-1$

	private final static String RECORD_CLASS = "RecordClass"; //$NON-NLS-1$

	private final static String EXTENSION_POINT_ID = "com.ibm.rational.test.ft.clientbase.ScriptRecord"; //$NON-NLS-1$

	/**
	 * Only configuration elements whose RecordId equals this value are instantiated; all others
	 * are skipped.
	 */
	private final static String SCRIPT_RECORD_ID = "rftScriptRecord"; //$NON-NLS-1$
	
	private final static String KEYWORD_SCRIPT_RECORD_CLASS = "KeywordScriptRecordClass"; //$NON-NLS-1$
	
	private final static String PSEUDO_RECORDER_CLASS = "PsedoRecorderClass"; //$NON-NLS-1$

	/**
	 * Shared by getScriptRecord, getKeywordScriptRecord and getCurrentScriptRecord; stays null
	 * until a lookup yields an IScriptRecord.
	 */
	private static IScriptRecord scriptRecord = null;

	public static IScriptRecord getScriptRecord(final String script,
			final boolean newScript, final int insertBefore,
			final String sharedMapFile, final String sharedDatapoolFile,
			final String helperSuperclass, final String language,
			boolean isNotModel) {
		return getScriptRecord(script, newScript, insertBefore, sharedMapFile,
				sharedDatapoolFile, helperSuperclass, language, isNotModel, null);
	}
	
	/**
	 * Returns the cached recorder if one exists, otherwise creates one from the RecordClass
	 * attribute; returns null when nothing suitable is contributed.
	 */
	public static IScriptRecord getScriptRecord(final String script,
			final boolean newScript, final int insertBefore,
			final String sharedMapFile, final String sharedDatapoolFile,
			final String helperSuperclass, final String language,
			boolean isNotModel, final String datapoolName) {
		Object scriptRecordObj = null;

		if (scriptRecord == null) {
			scriptRecordObj = getScriptRecordInternal(script, newScript,
					insertBefore, sharedMapFile, sharedDatapoolFile,
					helperSuperclass, language, isNotModel, RECORD_CLASS);
		} else {
			scriptRecordObj = scriptRecord;
		}

		if (scriptRecordObj != null
				&& scriptRecordObj instanceof IScriptRecord) {
			scriptRecord = (IScriptRecord) scriptRecordObj;
			// Runs on every call, including when the cached instance is reused, so the recorder
			// holds the arguments of the latest call; the anonymous class captures them as final
			// locals.
			scriptRecord.initParams(new IScriptRecordParams() {

				public int getInsertBefore() {
					return insertBefore;
				}

				public String getLanguage() {
					return language;
				}

				public String getSharedDatapoolFile() {
					return sharedDatapoolFile;
				}

				public String getSharedMapFile() {
					return sharedMapFile;
				}

				public boolean isNewScript() {
					return newScript;
				}

				public boolean isNotModel() {
					return isNotModel;
				}

				public String getScriptName() {
					return script;
				}

				public int getScriptLine() {
					return 10;
				}

				public String getDatapoolName() {
					return datapoolName;
				}

				public String getHelperSuperClass() {
					return helperSuperclass;
				}

			});
		}
		return scriptRecord;
	}
	
	public static IScriptRecord getKeywordScriptRecord(
			final String kwName, final String kwDatastore, final String kwRmtDatastore, final String kwFileName,
			final String script, final boolean newScript, 
			final int insertBefore, final String sharedMapFile, final String sharedDatapoolFile,
			final String helperSuperclass, final String language, final String[] keywordSteps,
			boolean isNotModel, final String datapoolName) {
		Object scriptRecordObj = null;

		// Once any recorder is cached this returns it unchanged, without calling initKWParams with
		// the new keyword arguments.
		if (scriptRecord != null) {
			return scriptRecord;
		}
		// Builds from the KeywordScriptRecordClass attribute, so an instance of that class is
		// cached only if no script recorder was created earlier.
		scriptRecordObj = getScriptRecordInternal(script, newScript,
				insertBefore, sharedMapFile, sharedDatapoolFile,
				helperSuperclass, language, isNotModel, KEYWORD_SCRIPT_RECORD_CLASS);

		if (scriptRecordObj != null
				&& scriptRecordObj instanceof IScriptRecord) {
			scriptRecord = (IScriptRecord) scriptRecordObj;
			scriptRecord.initKWParams(new IKeywordScriptRecordParams() {

				public int getInsertBefore() {
					return insertBefore;
				}

				public String getLanguage() {
					return language;
				}

				public String getSharedDatapoolFile() {
					return sharedDatapoolFile;
				}

				public String getSharedMapFile() {
					return sharedMapFile;
				}

				public boolean isNewScript() {
					return newScript;
				}

				public boolean isNotModel() {
					return isNotModel;
				}

				public String getScriptName() {
					return script;
				}

				public int getScriptLine() {
					return 10;
				}

				public String getDatapoolName() {
					return datapoolName;
				}

				public String getHelperSuperClass() {
					return helperSuperclass;
				}

				public String[] getkeywordSteps() {
					return keywordSteps;
				}

				public String getkwDatastore() {
					return kwDatastore;
				}

				public String getkwFileName() {
					return kwFileName;
				}

				public String getkwName() {
					return kwName;
				}

				public String getkwRmtDatastore() {
					return kwRmtDatastore;
				}

			});
		}
		return scriptRecord;
	}

	/**
	 * Scans every extension of EXTENSION_POINT_ID in registry order and returns the first non-null
	 * object created from the recordType attribute of an element whose RecordId matches; of the
	 * parameters, only recordType affects the lookup.
	 */
	private static Object getScriptRecordInternal(final String script,
			final boolean newScript, final int insertBefore,
			final String sharedMapFile, final String sharedDatapoolFile,
			final String helperSuperclass, final String language,
			boolean isNotModel, String recordType) {
		try {
			IExtensionPoint extp = null;
			extp = Platform.getExtensionRegistry().getExtensionPoint(
							EXTENSION_POINT_ID);
			// getExtensionPoint returns null when the point is not declared in the registry, and
			// nothing can be created then.
			if (extp == null)
				return null;

			IExtension[] extensions = extp.getExtensions();
			if (extensions == null)
				return null;
			IExtension extension = null;

			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configElements = extensions[i]
						.getConfigurationElements();
				if (configElements != null) {
					for (int j = 0; j < configElements.length; j++) {
						String recordId = configElements[j]
								.getAttribute(RECORD_ID);

						// Elements lacking a RecordId, or with an empty one, are skipped before
						// the id comparison.
						if (recordId == null
								|| recordId.equalsIgnoreCase("")) //$NON-NLS-1$
							continue;

						if (recordId.equals(SCRIPT_RECORD_ID)) {
							extension = configElements[j]
									.getDeclaringExtension();
							// Invalid or missing declaring extensions are passed over, and a null
							// created object keeps the search going to later elements.
							if (extension != null && extension.isValid()) {
								Object executableExtension = configElements[j]
										.createExecutableExtension(recordType);
								if (executableExtension != null) {
									return executableExtension;
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			// Any failure, including a class that cannot be loaded or instantiated, is printed and
			// turns into a null return.
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Creates a new pseudo recorder on each call and initialises it with the given arguments;
	 * returns null if no contribution yields an IPseudoRecorder.
	 */
	public static IPseudoRecorder getPseudoScriptRecord(final String script,
			final String sharedMapFile, final int insertBefore, final boolean isNotModel, final String datapoolName) {
		Object recordToolbarObj = getScriptRecordInternal(script, false,
				insertBefore, sharedMapFile, null,
				null, null, isNotModel, PSEUDO_RECORDER_CLASS);

		if (recordToolbarObj != null
				&& recordToolbarObj instanceof IPseudoRecorder) {
			IPseudoRecorder recordToolbar = (IPseudoRecorder) recordToolbarObj;
			recordToolbar.initParams(new IPseudoRecorderParams() {

				public String getScriptName() {
					return script;
				}

				public String getProjectName() {
					return sharedMapFile;
				}

				public int getInsertBefore() {
					return insertBefore;
				}

				public boolean isNotModel() {
					return isNotModel;
				}

				public String getDatapoolName() {
					return datapoolName;
				}

			});
			return (IPseudoRecorder) recordToolbarObj;
		}
		return null;
	}

	/**
	 * When nothing is cached yet, tries to create a script recorder initialised with null strings,
	 * false flags and zero insertBefore; the result is still null if no contribution matches.
	 */
	public static IScriptRecord getCurrentScriptRecord() {
		if (scriptRecord == null) {
			getScriptRecord(null, false, 0, null, null, null, null, false, null);
		}
		return scriptRecord;
	}
}
