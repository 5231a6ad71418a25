package com.bravoria.test.ft.cm;

/**
 * One event of an element's history: what happened, its comment, who did it, the version, the
 * date (YYYY-MM-DD HH:MM:SS) and its place in the listing (0 = first listed).
 */
public class HistoryElement
{
	private String m_sEvent;
	private String m_sComment;
	private String m_sUser;
	private String m_sVersion;
	private String m_sDate;
	private int m_nIndex;

	public HistoryElement(String sEvent, String sComment, String sUser, String sVersion, String sDate, int nIndex)
	{
		m_sEvent = sEvent;
		m_sComment = sComment;
		m_sUser = sUser;
		m_sVersion = sVersion;
		m_sDate = sDate;
		m_nIndex = nIndex;
	}

	public String getEvent() { return m_sEvent; }
	public String getComment() { return m_sComment; }
	public String getUser() { return m_sUser; }
	public String getVersion() { return m_sVersion; }
	public String getDate() { return m_sDate; }
	public int getIndex() { return m_nIndex; }
}
