package com.bravoria.test.ft.script.impl;

import com.bravoria.test.ft.sys.HashtableEx;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Keys must be Strings and are ordered ignoring case. Keys that differ only in case share one
 * entry, so a second put replaces the value.
 */
public class ScriptDefinitionNameMap extends TreeMap {
	
	/**
	 * Constructs empty map
	 */
	public ScriptDefinitionNameMap(){
		super(new MapComparator());
	}
	
	public HashtableEx invertNameSet(){
		// Initial capacity is about half the entry count, plus room: 30 entries give (30+10)>>1 =
		// 20.
		int n=((size()+10)>>1);
		HashtableEx result = new HashtableEx(n);
		// Keys are visited in case-insensitive order, and each value becomes a key that maps back
		// to its name.
		Iterator i = keySet().iterator();
		while(i.hasNext()){
			Object key=i.next();
			Object val=get(key);
			result.put(val,key);
		}
		return result;
	}
	
	public Enumeration keys(){
		return new KeyEnumerator(keySet().iterator());
	}
	
	/**
	 * Adapts the key iterator to the Enumeration API, so keys come back sorted rather than in hash
	 * order.
	 */
	private class KeyEnumerator implements Enumeration {
		
		private KeyEnumerator(Iterator _keys){
			keys=_keys;
		}
		
		public boolean hasMoreElements(){
			return keys.hasNext();
		}
		
		public Object nextElement(){
			return keys.next();
		}
		Iterator keys=null;
	}

	/**
	 * The comparator should be equal for all instances of this type
	 * so equals returns true for equivalently typed comparators.
	 */
	private static class MapComparator implements Comparator {
		
		/**
		 * Compares map entries in a case insensitive manner
		 */
		public int compare(Object a, Object b){
			String s1 = (String)a;
			String s2 = (String)b;
			return s1.compareToIgnoreCase(s2);
		}

		public boolean equals(Object obj){
			return obj instanceof MapComparator;
		}

	}
	
	
}
