package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.sys.OperatingSystem;

import java.io.File;

/**
 * The one entry to source control. Off Windows it drives the command-line tool through
 * ClearCaseUnixAPI; the states it hands out come from the StateCache while that is enabled, and
 * every change it makes empties the cache.
 */
public class ClearCase
{
	private static ClearCase s_instance = null;

	private ICMAPI m_api;

	private ClearCase(ICMAPI api)
	{
		m_api = api;
	}

	public static synchronized ClearCase getInstance()
	{
		if (s_instance == null)
			s_instance = new ClearCase(new ClearCaseUnixAPI());
		return s_instance;
	}

	/**
	 * Returns 1 (ClearCase) when ClearCase is installed, else 0 (no source control).
	 */
	public static int GetCMType()
	{
		return isClearCaseInstalled() ? 1 : 0;
	}

	/**
	 * True when the cleartool program is found in the ClearCase home. The Windows API is not
	 * available, so on Windows this is false.
	 */
	public static boolean isClearCaseInstalled()
	{
		if (OperatingSystem.isWindows())
			return false;
		String sHome = ClearCaseUnixAPI.getClearCaseHome();
		return sHome != null && new File(sHome + "/bin/cleartool").isFile();
	}

	public ClearCaseState getState(String sPath)
	{
		StateCache cache = StateCache.getInstance();
		ClearCaseState state = cache.get(sPath);
		if (state == null) {
			state = new ClearCaseState(m_api.getState(sPath));
			cache.put(sPath, state);
		}
		return state;
	}

	public boolean isDynamicView(String sPath) throws ClearCaseException
	{
		return m_api.isDynamicView(sPath);
	}

	public boolean isLatest(String sPath) throws ClearCaseException
	{
		return m_api.isLatest(sPath);
	}

	public boolean isModelMultiStream(String sPath)
	{
		return m_api.isModelMultiStream(sPath);
	}

	/**
	 * The host of the view storage of the view holding sPath. The tool is asked in the folder of
	 * sPath, since a file cannot be a working directory.
	 */
	public String getViewStorageDirHost(String sPath)
	{
		File dir = new File(sPath).getAbsoluteFile();
		if (!dir.isDirectory())
			dir = dir.getParentFile();
		return m_api.getViewStorageDirHost(dir.getPath());
	}

	public void rmname(String sPath) throws ClearCaseException
	{
		try {
			m_api.rmname(sPath);
		} finally {
			StateCache.getInstance().clear();
		}
	}

	public void checkin(String sPath, String sComment) throws ClearCaseException
	{
		try {
			m_api.checkin(sPath, sComment);
		} finally {
			StateCache.getInstance().clear();
		}
	}

	public void checkout(String sPath, String sComment, boolean bUseHijack, boolean bReserved,
			boolean bCheckoutDefaultVersion, boolean bPreserveTime) throws ClearCaseException
	{
		try {
			m_api.checkout(sPath, sComment, bUseHijack, bReserved, bCheckoutDefaultVersion, bPreserveTime);
		} finally {
			StateCache.getInstance().clear();
		}
	}

	public void uncheckout(String sPath) throws ClearCaseException
	{
		try {
			m_api.uncheckout(sPath);
		} finally {
			StateCache.getInstance().clear();
		}
	}

	public void update(String sPath) throws ClearCaseException
	{
		try {
			m_api.update(sPath);
		} finally {
			StateCache.getInstance().clear();
		}
	}

	public void merge(String sPath, boolean bDirectory, boolean bGraphicTypeManager) throws ClearCaseException
	{
		try {
			m_api.merge(sPath, bDirectory, bGraphicTypeManager);
		} finally {
			StateCache.getInstance().clear();
		}
	}

	public void addElementToClearCase(String sPath, String sComment, String sElementType) throws ClearCaseException
	{
		try {
			m_api.addElementToClearCase(sPath, sComment, sElementType);
		} finally {
			StateCache.getInstance().clear();
		}
	}

	public void registerTypes(String sPath) throws ClearCaseException
	{
		m_api.registerTypes(sPath);
	}
}
