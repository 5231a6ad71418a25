package com.bravoria.test.ft.services;

import java.util.ArrayList;

/**
 * Holds datapool variable names and values in two parallel lists. count is the number of pairs.
 */
public class DatapoolStore
{
	public DatapoolStore(){}
	
	public DatapoolStore(String dpVariableName, Object dpVariableValue){
		this();
		addDpVariable(dpVariableName, dpVariableValue);
	}
	
	/**
	 * Adds a variable and its value; empty or null names are ignored.
	 * @param dpVariableName
	 * @param dpVariableValue
	 */
	public void addDpVariable(String dpVariableName, Object dpVariableValue){
		// An empty or null name adds nothing, and count is unchanged.
		if(dpVariableName == null || dpVariableName.equals("")){ //$NON-NLS-1$
			return;
		}
		if(dpVariableValue == null){
			dpVariableValue = ""; //$NON-NLS-1$
		}
		// Values are stored as Strings, which keeps the String casts in the getters valid. A null
		// value is stored as "".
		if (!(dpVariableValue instanceof String))
			dpVariableValue = dpVariableValue.toString();
		// count, dpVariableList and dpValueList must grow together so that an index means the same
		// pair in both lists.
		count++;
		dpVariableList.add(dpVariableName);
		dpValueList.add(dpVariableValue);
	}
	
	/**
	 * Method called to get variable name at index
	 * @param index
	 * @return String if null, then invalid value
	 */
	public String getDpVariableNameAtIndex(int index){
		String temp = null;
		// An index at or past count gives null instead of throwing.
		if(index < count){
			temp = (String)dpVariableList.get(index);
		}
		return temp;
	}

	/**
	 * Method called to get variable value at index
	 *
	 * @param index
	 * @return String if null, then invalid value
	 */
	public String getDpVariableValueAtIndex(int index){
		String temp = null;
		if(index < count){
			temp = (String)dpValueList.get(index);
		}
		return temp;
	}
	/**
	 * Returns how many total records are stored
	 * @return the number of records
	 */
	public int getTotalRecords(){
		return count;
	}
	
	/**
	 * Lists the name/value pairs
	 * @return String
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// Two pairs print as "{ a : 1 }, { b : 2 }". An empty store prints "".
		for(int i=0; i < count; i++){
			if(i>0) sb.append(", ");
			sb.append("{ ");
			sb.append((String)dpVariableList.get(i));
			sb.append(" : ");
			sb.append(dpValueList.get(i).toString());
			sb.append(" }");
		}
		return sb.toString();
	}
	
	
	//data members
	private int count = 0;
	
	/**
	 * Variable names, kept in step with their values
	 */
	private ArrayList dpVariableList = new ArrayList();
	
	private ArrayList dpValueList = new ArrayList();
}
