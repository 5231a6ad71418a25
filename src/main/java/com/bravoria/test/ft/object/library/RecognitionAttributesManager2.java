/*
 * Keeps RecognitionAttributes in a HashtableEx keyed by domain name, where each value is a Vector
 * in insertion order and the table is created on the first add unless the constructor supplies
 * one. add appends to a domain's vector and creates that vector through addDomain when it is
 * missing. getDomains copies the keys into a new Vector, getControlClassObjects(String) returns
 * the stored vector, and the no-argument overload yields one DomainImplementation per domain.
 */
package com.bravoria.test.ft.object.library;

import com.bravoria.test.ft.sys.DomainImplementation;
import com.bravoria.test.ft.sys.HashtableEx;

import java.util.Enumeration;
import java.util.Vector;

/**
* Holds recognition attributes grouped by domain name.
*/

public class RecognitionAttributesManager2 {
	/**
	 * Stays null until the first add unless the constructor sets it, so every reader checks it for
	 * null.
	 */
	private HashtableEx domains = null;

	public RecognitionAttributesManager2 () {
	}


	public RecognitionAttributesManager2 (HashtableEx domains) {
		this.domains = domains;
	}

	public void add (String domain, String className, HashtableEx props) {
		add (domain, new RecognitionAttributes(className,props));
	}

	public void add (String domain, RecognitionAttributes recogAttributes) {
		if (domains == null)
			domains = new HashtableEx();

		Vector domainObjects = (Vector)domains.get(domain);

		if(domainObjects == null){
			domainObjects = addDomain(domain);
		}
		// No check is made for an existing entry with the same class name, so duplicates are kept
		// in the order they were added.
		addControlClassObject(domainObjects, recogAttributes );
	}

	private Vector addDomain(String domain){

		if (domains == null)
			domains = new HashtableEx();

		Vector domainregcognitionAttributes = new Vector();
		domains.put(domain,domainregcognitionAttributes);

		return domainregcognitionAttributes;
	}

	private void addControlClassObject(Vector domain,RecognitionAttributes controlClassObj) {
		domain.addElement(controlClassObj);
	}

	public Vector getDomains()
	{
		Vector vector = new Vector();
		if (domains == null)
			return vector;
		for ( Enumeration e = domains.keys(); e.hasMoreElements(); ) {
			vector.addElement (e.nextElement());
		}
		return vector;
	}

	public Enumeration getControlClassObjects()	{
		return new RecognitionAttributes2Enumerator(this);
	}

	public Vector getControlClassObjects(String domain)	{
		// Returns the stored Vector itself, so changes made to it change this manager; the result
		// is null for an unknown domain or an empty manager.
		return domains == null ? null : (Vector)domains.get(domain);
	}

	class RecognitionAttributes2Enumerator implements Enumeration	{
		HashtableEx domains = null;
		Enumeration domainNames = null;

		/**
		 * Takes the domain keys when it is built; with no table, domainNames stays null and
		 * hasMoreElements reports false.
		 */
		RecognitionAttributes2Enumerator (RecognitionAttributesManager2 recognitionAttributes2) {
			domains = recognitionAttributes2.domains;
			if (domains != null)
				domainNames = domains.keys();
		}

		public boolean hasMoreElements() {
			return domainNames == null ? false : domainNames.hasMoreElements();
		}

		public Object nextElement()	{
			if (domainNames == null) 
				return null;
			String name = (String)domainNames.nextElement();
			Vector recogProps = (Vector)domains.get(name);
			return new DomainImplementation(name,recogProps);
		}
	}
}
