package com.bravoria.test.ft.services;

/**
 * The least a log offers: create a message, write it, and write a line of information.
 */
public interface ISimpleLog
{
	/**
	 * A new message with a result code, an event code and a headline, to fill and write.
	 */
	public ILogMessage createMessage(int result, int event, String headline);

	public void write(ILogMessage message);

	/**
	 * Writes an information message.
	 */
	public void info(String str);
}
