package com.ibm.rational.test.ft.extensions;

/**
 * Parameters handed to IScriptRecord.initKWParams: the record parameters plus the keyword ones.
 */
public interface IKeywordScriptRecordParams extends IScriptRecordParams {

	public String[] getkeywordSteps();
	public String getkwDatastore();
	public String getkwFileName();
	public String getkwName();
	public String getkwRmtDatastore();
}
