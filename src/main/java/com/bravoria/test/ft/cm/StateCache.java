package com.bravoria.test.ft.cm;

import java.util.HashMap;

/**
 * While enabled, remembers the state of each path asked, so a long operation does not ask the
 * tool again. Any change made through ClearCase empties it.
 */
public class StateCache
{
	private static StateCache s_instance = new StateCache();

	private HashMap<String, ClearCaseState> m_states = new HashMap<String, ClearCaseState>();
	private boolean m_bEnabled = false;

	public static StateCache getInstance()
	{
		return s_instance;
	}

	public synchronized void enable()
	{
		m_bEnabled = true;
	}

	public synchronized void disable()
	{
		m_bEnabled = false;
		m_states.clear();
	}

	synchronized ClearCaseState get(String sPath)
	{
		return m_bEnabled ? m_states.get(sPath) : null;
	}

	synchronized void put(String sPath, ClearCaseState state)
	{
		if (m_bEnabled)
			m_states.put(sPath, state);
	}

	synchronized void clear()
	{
		m_states.clear();
	}
}
