package com.bravoria.test.ft.application;

import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.util.FtDebug;

/**
 * Checks that a datastore was written by a compatible version of the product. A datastore of
 * another major version cannot be used; one of another minor or service version can, and the
 * difference is only reported.
 */
public class DatastoreVersionChecker {
	/** The datastore version this product writes and reads. */
	public static final String CURRENT_VERSION = "7.0.0";

	/** Status bit: the datastore's major version is newer than the product's. */
	public static final int MAJOR_NEWER = 1;
	/** Status bit: the datastore's major version is older than the product's. */
	public static final int MAJOR_OLDER = 2;
	/** Status bit: the minor or service version differs. */
	public static final int MINOR_DIFFERS = 4;

	private static FtDebug debug = new FtDebug("rational_ft");

	/**
	 * Told of a version mismatch. Bit 1 or bit 2 of <code>statusFlag</code> set means a major
	 * mismatch; otherwise only the minor or service version differs.
	 */
	public interface IDatastoreMisMatchListener {
		public void handleDSMismatch(int statusFlag);
	}

	private IDatastoreMisMatchListener listener;

	public DatastoreVersionChecker(IDatastoreMisMatchListener listener) {
		this.listener = listener;
	}

	/**
	 * @return false when the datastore's major version differs from the product's, so the
	 *         datastore cannot be used; true otherwise. The listener hears of any difference.
	 */
	public boolean checkProjectVersion(DatastoreDefinition definition) {
		int[] project = parse(definition.getVersion());
		int[] product = parse(CURRENT_VERSION);
		int status = 0;
		if (project[0] > product[0]) {
			status = MAJOR_NEWER;
		} else if (project[0] < product[0]) {
			status = MAJOR_OLDER;
		} else if (project[1] != product[1] || project[2] != product[2]) {
			status = MINOR_DIFFERS;
		}
		if (FtDebug.DEBUG) {
			debug.verbose("DatastoreVersionChecker: " + definition.getVersion() + " status " + status);
		}
		if (status != 0 && listener != null) {
			listener.handleDSMismatch(status);
		}
		return (status & (MAJOR_NEWER | MAJOR_OLDER)) == 0;
	}

	/**
	 * "major.minor.service" into three numbers; missing or unreadable parts count as 0.
	 */
	private static int[] parse(String version) {
		int[] parts = new int[3];
		String[] fields = version == null ? new String[0] : version.trim().split("\\.");
		for (int i = 0; i < parts.length && i < fields.length; i++) {
			try {
				parts[i] = Integer.parseInt(fields[i].trim());
			} catch (NumberFormatException e) {
				parts[i] = 0;
			}
		}
		return parts;
	}
}
