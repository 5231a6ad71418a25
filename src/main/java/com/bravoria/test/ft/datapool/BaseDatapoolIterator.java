package com.bravoria.test.ft.datapool;

import com.bravoria.test.ft.datapool.impl.Datapool;
import com.bravoria.test.ft.datapool.impl.DatapoolVariable;
import com.bravoria.test.ft.util.Message;

import java.util.Hashtable;

import org.eclipse.hyades.edit.datapool.IDatapoolCell;
import org.eclipse.hyades.execution.runtime.datapool.DatapoolException;
import org.eclipse.hyades.execution.runtime.datapool.IDatapool;
import org.eclipse.hyades.execution.runtime.datapool.IDatapoolEquivalenceClass;
import org.eclipse.hyades.execution.runtime.datapool.IDatapoolIterator;
import org.eclipse.hyades.execution.runtime.datapool.IDatapoolRecord;

/**
 * The super class for all iterator implementations
 */
public abstract class BaseDatapoolIterator implements
		IDatapoolIterator {
	/**
	 * All of these stay unset until dpInitialize is called.
	 */
	protected IDatapool datapool;

	protected int equivalenceClassIndex;

	/**
	 * Resolved by init() on each dpInitialize. getEquivalenceClass throws while it is still null.
	 */
	protected IDatapoolEquivalenceClass equivalenceClass;

	/**
	 * Created lazily by the first setProperty call.
	 */
	private Hashtable properties;

	/**
	 * The iterator cannot be used until dpInitialize has run.
	 */
	public BaseDatapoolIterator() {
		super();

		this.datapool = null;
		this.equivalenceClassIndex = 0;
		this.equivalenceClass = null;

		this.properties = null;
	}

	/**
	 * Collects meta information needed by the iterator when operating on the
	 * given datapool/equivalence-class combination.
	 * 
	 * This method may be called each time the datapool is used. It is the
	 * responsibility of the iterator to update any intermediate processing disk
	 * files, etc.
	 * 
	 * @param datapool
	 *            The datapool that will be used
	 * @param equivalenceClassIndex
	 *            The equivalence class that will be used
	 */
    public void dpInitialize(IDatapool datapool, int equivalenceClassIndex) {
		// The class is resolved again for the datapool and index given now.
		this.datapool = datapool;
		this.equivalenceClassIndex = equivalenceClassIndex;
		this.equivalenceClass = null;

		// Fails fast with DatapoolException for a null datapool or an out-of-range index.
		init();
	}

	/**
	 * Resolves the equivalence class on first use, validating the datapool
	 * and the equivalence class index.
	 */
	private void init() {
		if (this.equivalenceClass == null) {
			if (this.datapool == null) {
				throw new DatapoolException(Message
						.fmt("datapool.iterator.invalid_datapool_specified"));
			}
			// Valid indexes run from 0 to count - 1. With 3 classes, indexes 0 to 2 pass and 3 is
			// rejected.
			if ((this.equivalenceClassIndex < 0)
					|| (this.equivalenceClassIndex >= this.datapool
							.getEquivalenceClassCount())) {
				throw new DatapoolException(
						Message
								.fmt(
										"datapool.iterator.invalid_equivalence_class_specified",
										new Integer(equivalenceClassIndex)));
			}
			this.equivalenceClass = this.datapool
					.getEquivalenceClass(this.equivalenceClassIndex);
		}
	}

	/**
	 * Collects meta information needed by the iterator when operating on the
	 * given datapool.
	 * 
	 * This method may be called each time the datapool is used. It is the
	 * responsibility of the iterator to update any intermediate processing disk
	 * files, etc.
	 * 
	 * @param datapool
	 *            The datapool that will be used
	 */
    public void dpInitialize(IDatapool datapool) {
		// The datapool is used here before init() checks it. A null datapool therefore gives
		// NullPointerException rather than DatapoolException.
		dpInitialize(datapool, datapool.getDefaultEquivalenceClassIndex());
	}

	/**
	 * @return Returns the datapool.
	 */
    public IDatapool getDatapool() {
		return this.datapool;
	}

	/**
	 * Returns the current record for the datapool/equivalence-class combination
	 * specified on the last call to <code>dpInitialize()</code>.
	 */
    public abstract IDatapoolRecord dpCurrent();

	/**
	 * Returns true when the iterator has no more records to return.
	 */
    public abstract boolean dpDone();

	/**
	 * Advances to the next record
	 */
    public abstract void dpNext();

	/**
	 * Resets the iterator to the first record
	 */
    public abstract void dpReset();

	/**
	 * Returns the value for the cell specified by <code>variableIndex</code>
	 * in the current records.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
    public Object dpValue(int variableIndex) {
		// Every typed accessor goes through getCell, which reads the record returned by
		// dpCurrent() at call time. Name-based lookups throw DatapoolException for an unknown
		// variable.
		return getCell(variableIndex).getCellValue();
	}

	/**
	 * Returns the value for the cell specified by <code>variableName</code>
	 * in the current records.
	 * 
	 * @param variableName
	 *            The variable name.
	 */
    public Object dpValue(String variableName) {
		return getCell(variableName).getCellValue();
	}

	/**
	 * Convenience method that returns the string value for the cell specified
	 * by <code>variableIndex</code> in the current records.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
    public String dpString(int variableIndex) {
		return getCell(variableIndex).getStringValue();
	}

	/**
	 * Convenience method that returns the string value for the cell specified
	 * by <code>variableName</code> in the current records.
	 * 
	 * @param variableName
	 *            The variable name.
	 */
    public String dpString(String variableName) {
		return getCell(variableName).getStringValue();
	}

	/**
	 * Convenience method that returns the long value for the cell specified by
	 * <code>variableIndex</code> in the current records.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
    public long dpLong(int variableIndex) {
		return getCell(variableIndex).getLongValue();
	}

	/**
	 * Convenience method that returns the long value for the cell specified by
	 * <code>variableName</code> in the current records.
	 * 
	 * @param variableName
	 *            The variable name.
	 */
    public long dpLong(String variableName) {
		return getCell(variableName).getLongValue();
	}

	/**
	 * Convenience method that returns the int value for the cell specified by
	 * <code>variableIndex</code> in the current records.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
    public int dpInt(int variableIndex) {
		return getCell(variableIndex).getIntValue();
	}

	/**
	 * Convenience method that returns the int value for the cell specified by
	 * <code>variableName</code> in the current records.
	 * 
	 * @param variableName
	 *            The variable name.
	 */
    public int dpInt(String variableName) {
		return getCell(variableName).getIntValue();
	}

	/**
	 * Convenience method that returns the short value for the cell specified by
	 * <code>variableIndex</code> in the current records.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
    public short dpShort(int variableIndex) {
		return getCell(variableIndex).getShortValue();
	}

	/**
	 * Convenience method that returns the short value for the cell specified by
	 * <code>variableName</code> in the current records.
	 * 
	 * @param variableName
	 *            The variable name.
	 */
    public short dpShort(String variableName) {
		return getCell(variableName).getShortValue();
	}

	/**
	 * Convenience method that returns the byte value for the cell specified by
	 * <code>variableIndex</code> in the current records.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
    public byte dpByte(int variableIndex) {
		return getCell(variableIndex).getByteValue();
	}

	/**
	 * Convenience method that returns the byte value for the cell specified by
	 * <code>variableName</code> in the current records.
	 * 
	 * @param variableName
	 *            The variable name.
	 */
    public byte dpByte(String variableName) {
		return getCell(variableName).getByteValue();
	}

	/**
	 * Convenience method that returns the double value for the cell specified
	 * by <code>variableIndex</code> in the current records.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
    public double dpDouble(int variableIndex) {
		return getCell(variableIndex).getDoubleValue();
	}

	/**
	 * Convenience method that returns the double value for the cell specified
	 * by <code>variableName</code> in the current records.
	 * 
	 * @param variableName
	 *            The variable name.
	 */
    public double dpDouble(String variableName) {
		return getCell(variableName).getDoubleValue();
	}

	/**
	 * Convenience method that returns the float value for the cell specified by
	 * <code>variableIndex</code> in the current records.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
    public float dpFloat(int variableIndex) {
		return getCell(variableIndex).getFloatValue();
	}

	/**
	 * Convenience method that returns the float value for the cell specified by
	 * <code>variableName</code> in the current records.
	 * 
	 * @param variableName
	 *            The variable name.
	 */
    public float dpFloat(String variableName) {
		return getCell(variableName).getFloatValue();
	}

	/**
	 * Convenience method that returns the boolean value for the cell specified
	 * by <code>variableIndex</code> in the current records.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
    public boolean dpBoolean(int variableIndex) {
		return getCell(variableIndex).getBooleanValue();
	}

	/**
	 * Convenience method that returns the boolean value for the cell specified
	 * by <code>variableName</code> in the current records.
	 * 
	 * @param variableName
	 *            The variable name.
	 */
    public boolean dpBoolean(String variableName) {
		return getCell(variableName).getBooleanValue();
	}

	/**
	 * Convenience method that returns the char value for the cell specified
	 * by <code>variableIndex</code> in the current records.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
    public char dpChar(int variableIndex) {
		return getCell(variableIndex).getCharValue();
	}

	/**
	 * Convenience method that returns the char value for the cell specified
	 * by <code>variableName</code> in the current records.
	 * 
	 * @param variableName
	 *            The variable name.
	 */
    public char dpChar(String variableName) {
		return getCell(variableName).getCharValue();
	}

	/**
	 * Gets a named property
	 * 
	 * @param property
	 *            The name of the property of retrieve
	 * @return The value of the property or null if no such property exists in
	 *         this iterator
	 */
    public Object getProperty(String property) {
		if (this.properties == null) {
			return null;
		}
		// A null table means no property has been set yet.
		return this.properties.get(property);
	}

	/**
	 * Sets a named property
	 * 
	 * @param property
	 *            The name of the property of set
	 * @param value
	 *            The value of the property
	 */
    public void setProperty(String property, Object value) {
		if (this.properties == null) {
			// Hashtable throws NullPointerException for a null key or a null value.
			this.properties = new Hashtable(32);
		}
		this.properties.put(property, value);
	}

	/**
	 * Updates the value of the cell specified by <code>variableName</code>
	 * with <code>value</code> in the current record. If the variable is not
	 * defined yet, it is appended to the datapool first.
	 * 
	 * @param variableName
	 *            The name of the variables
	 * @param value
	 *            The value to store
	 */
    public void setDatapool(String variableName, Object value) {
		// A negative index means the variable is unknown, so it is appended first. The datapool
		// must be the Datapool implementation or the cast throws.
		int variableIndex = this.datapool.getVariableIndex(variableName);
        if (variableIndex < 0) {
    		DatapoolVariable var = new DatapoolVariable();
    		var.setName(variableName);
    		((Datapool) this.datapool).appendVariable(var);
        }

		// Looked up by name on the current record, after any append above.
		IDatapoolCell cell = (IDatapoolCell) dpCurrent().getCell(variableName);
		cell.setCellValue(value);
	}

	/**
	 * Returns the cell specified by <code>variableIndex</code> from the
	 * current record.
	 * 
	 * @param variableIndex
	 *            The index of the variable.
	 */
	public org.eclipse.hyades.execution.runtime.datapool.IDatapoolCell getCell(
			int variableIndex) {
		// No bounds check is done here; an invalid index is left to the record.
		return this.dpCurrent().getCell(variableIndex);
	}

	/**
	 * Returns the cell specified by <code>variableName</code> from the
	 * current record.
	 * 
	 * @param variableName
	 *            The name of the variable.
	 */
	public org.eclipse.hyades.execution.runtime.datapool.IDatapoolCell getCell(
			String variableName) {
		// Checked here so an unknown name raises DatapoolException naming the variable, instead of
		// passing -1 on to the record.
		int variableIndex = this.datapool.getVariableIndex(variableName);
		if (variableIndex < 0) {
			throw new DatapoolException(Message
					.fmt("datapool.iterator.variable_name_not_found",
							variableName));
		}
		return this.getCell(variableIndex);
	}

	/**
	 * Returns the resolved equivalence class for which this iterator was
	 * opened.
	 */
	protected IDatapoolEquivalenceClass getEquivalenceClass() {
		// Throws until dpInitialize has completed successfully at least once.
		if (this.equivalenceClass == null) {
			throw new DatapoolException(Message
					.fmt("datapool.iterator.not_initialized_properly"));
		}
		return this.equivalenceClass;
	}
}
