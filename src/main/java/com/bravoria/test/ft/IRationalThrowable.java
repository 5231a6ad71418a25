package com.bravoria.test.ft;

/**
 * What every throwable of the product offers besides its message: the class name it reports
 * (a wrapper reports the class it wraps), a context description set where it passes through,
 * and a way to throw it again without a throws clause.
 */
public interface IRationalThrowable
{
	/**
	 * The name of the exception class to report.
	 */
	public String getClassName();

	/**
	 * A description of where the exception happened, for example the method and test object.
	 */
	public String getContextDescription();

	public void setContextDescription(String description);

	/**
	 * Throws this throwable.
	 */
	public void throwIt();
}
