package com.bravoria.test.ft.util;

import java.util.Hashtable;

/**
 * The default of every option the product reads. This is the one place where option defaults
 * are kept; the class of a default is the type of its option.
 */
public class OptionDefaults
{
	private static final OptionDefinitionJava[] DEFINITIONS = {
		// the datastore (project folder) of the session; set by OptionManager.resetDatastore
		new OptionDefinitionJava("rt.datastore", null),
		// a user is at the machine: dialogs may be shown
		new OptionDefinitionJava("rt.interactive", Boolean.FALSE),
		// show the exception dialog during playback (only when interactive)
		new OptionDefinitionJava("rt.show_exception_dlg", Boolean.FALSE),
		// open the log viewer when a playback ends
		new OptionDefinitionJava("rt.bring_up_logviewer", Boolean.FALSE),
		// the playback log: html, text, TPTP, TestManager, none or a log extension type
		new OptionDefinitionJava("rt.log_format", "html"),
		// encoding of script sources given to the compiler; empty means the platform default
		new OptionDefinitionJava("rt.script_encoding", ""),
		// take a screen snapshot into the log when a script fails
		new OptionDefinitionJava("rt.log_exception_snapshot", Boolean.FALSE),
		// drop the product's own frames from logged stack traces
		new OptionDefinitionJava("rt.trim_stacktrace", Boolean.TRUE),
		// recognition scores: 0 is a perfect match, higher is worse
		new OptionDefinitionJava("rt.recognition_threshold", Integer.valueOf(10000)),
		new OptionDefinitionJava("rt.recognition_threshold_lastchance", Integer.valueOf(20000)),
		new OptionDefinitionJava("rt.ambiguous_recognition_threshold", Integer.valueOf(1000)),
		new OptionDefinitionJava("rt.recognition_threshold_warning", Integer.valueOf(5000)),
		// seconds to look for a test object, and the pause between tries
		new OptionDefinitionJava("rt.time.maximum_find_object_time", Double.valueOf(20.0)),
		new OptionDefinitionJava("rt.time.find_object_delay_between_retries", Double.valueOf(1.0)),
		// factor applied to playback waits
		new OptionDefinitionJava("rt.time_multiplier", Double.valueOf(1.0)),
		// seconds to wait before each mouse or keyboard action
		new OptionDefinitionJava("rt.time.delay_before_gui_action", Double.valueOf(0.0)),
	};

	private static Hashtable byName = null;

	/**
	 * The definition of <code>name</code>, or null when the product knows no such option.
	 */
	public static synchronized OptionDefinitionJava getDefinition(String name)
	{
		if (byName == null)
		{
			byName = new Hashtable();
			for (int i = 0; i < DEFINITIONS.length; i++)
				byName.put(DEFINITIONS[i].getName(), DEFINITIONS[i]);
		}
		return name == null ? null : (OptionDefinitionJava)byName.get(name);
	}

	/**
	 * Whether the options in use were loaded from the current defaults. The defaults are part of
	 * the program, so they never change while it runs.
	 */
	public static boolean isLatestVersion()
	{
		return true;
	}
}
