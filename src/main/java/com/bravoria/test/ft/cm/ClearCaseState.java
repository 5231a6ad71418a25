package com.bravoria.test.ft.cm;

/**
 * Decodes the state bits that ICMAPI.getState returns: 1 view-private object, 2 element,
 * 4 checked out to this view, 8 that checkout is reserved, 0x40 hijacked. 0 means the path is not
 * in a view.
 */
public class ClearCaseState
{
	public static final int VIEW_PRIVATE = 1;
	public static final int ELEMENT = 2;
	public static final int CHECKED_OUT_SELF = 4;
	public static final int RESERVED = 8;
	public static final int HIJACKED = 0x40;

	private int m_nState;

	public ClearCaseState(int nState)
	{
		m_nState = nState;
	}

	public boolean isInView()
	{
		return m_nState != 0;
	}

	public boolean isUnderCM()
	{
		return (m_nState & ELEMENT) != 0;
	}

	public boolean isCheckedOutSelf()
	{
		return (m_nState & CHECKED_OUT_SELF) != 0;
	}

	public boolean isCheckedOutSelfReserved()
	{
		return isCheckedOutSelf() && (m_nState & RESERVED) != 0;
	}

	public boolean isHijacked()
	{
		return (m_nState & HIJACKED) != 0;
	}
}
