// Stands for the TPTP datapool runtime API (org.eclipse.hyades), which no library served from Maven provides: only the members the product uses.
package org.eclipse.hyades.execution.runtime.datapool;

/** The value of one variable in one record, read as the type asked for. */
public interface IDatapoolCell
{
	public Object getCellValue();
	public String getStringValue();
	public long getLongValue();
	public int getIntValue();
	public short getShortValue();
	public byte getByteValue();
	public double getDoubleValue();
	public float getFloatValue();
	public boolean getBooleanValue();
	public char getCharValue();
}
