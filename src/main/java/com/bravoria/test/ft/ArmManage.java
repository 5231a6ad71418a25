package com.bravoria.test.ft;

import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.util.FtDebug;
import com.ibm.rational.test.lt.arm.ArmInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Stack;
import java.util.Vector;

/**
 * Keeps the ARM (application response measurement) transactions of a playback: the script,
 * user timers and actions. Transactions are reported only while ARM is active, that is when it
 * is enabled (RFTArmEnable.config in the install folder, written by -armenable) and an ARM agent
 * is present. This program has no ARM agent, so nothing is ever reported.
 */
public class ArmManage
{
	private static FtDebug debug = new FtDebug("arm");
	private static ArmManage instance = null;

	/** Names of the top level windows an action transaction was started for. */
	public Vector topLevelStack = new Vector();

	private Boolean armEnabled = null;
	private Stack armInfos = new Stack();
	private ArmInfo curAction = null;
	private String applicationName = null;

	public static synchronized ArmManage getInstance()
	{
		if (instance == null)
			instance = new ArmManage();
		return instance;
	}

	/**
	 * Whether -armenable switched ARM on: the install folder's RFTArmEnable.config reads
	 * "Arm Enable :true".
	 */
	public boolean getArmEnabled()
	{
		if (armEnabled == null)
		{
			boolean enabled = false;
			try
			{
				String installDir = FtInstallOptions.getInstallDir();
				File config = new File(installDir, "RFTArmEnable.config");
				if (installDir != null && config.exists())
					enabled = new String(Files.readAllBytes(config.toPath())).trim().endsWith(":true");
			}
			catch (Exception e)
			{
				if (FtDebug.DEBUG)
					debug.debug("ArmManage: can't read RFTArmEnable.config: " + e);
			}
			armEnabled = Boolean.valueOf(enabled);
		}
		return armEnabled.booleanValue();
	}

	public void setArmEnabled(boolean enabled)
	{
		armEnabled = Boolean.valueOf(enabled);
	}

	/**
	 * ARM is active when it is enabled and an ARM agent can take the transactions; no agent
	 * exists here.
	 */
	public boolean armActive()
	{
		return getArmEnabled() && isAgentPresent();
	}

	private boolean isAgentPresent()
	{
		return false;
	}

	public void sendTopArmInfoStart(ArmInfo parent, String[] names, String[] values, String scriptName)
	{
		if (FtDebug.DEBUG)
			debug.debug("ARM script start " + scriptName);
	}

	public void sendTopArmInfoStop(int status)
	{
		if (FtDebug.DEBUG)
			debug.debug("ARM script stop " + status);
	}

	public void sendUserTimerArmInfoStart(ArmInfo parent, String[] names, String[] values, String timerName)
	{
		if (FtDebug.DEBUG)
			debug.debug("ARM timer start " + timerName);
	}

	public void sendUserTimerArmInfoStop(String timerName)
	{
		if (FtDebug.DEBUG)
			debug.debug("ARM timer stop " + timerName);
	}

	public void sendActionArmInfoStart(ArmInfo parent, String[] names, String[] values, String actionName)
	{
		if (FtDebug.DEBUG)
			debug.debug("ARM action start " + actionName);
	}

	public void sendActionArmInfoStop(int status)
	{
		curAction = null;
	}

	public void setApplicationName(String name)
	{
		applicationName = name;
	}

	public ArmInfo getFirstArmInfo()
	{
		return armInfos.isEmpty() ? null : (ArmInfo)armInfos.firstElement();
	}

	public ArmInfo getArmInfo()
	{
		return armInfos.isEmpty() ? null : (ArmInfo)armInfos.peek();
	}

	public void setArmInfo(ArmInfo info)
	{
		if (info != null)
			armInfos.push(info);
	}

	public ArmInfo popArmInfo()
	{
		return armInfos.isEmpty() ? null : (ArmInfo)armInfos.pop();
	}

	public ArmInfo getCurAction()
	{
		return curAction;
	}

	public void SetCurAction(ArmInfo action)
	{
		curAction = action;
	}

	public void clear()
	{
		armInfos.clear();
		topLevelStack.clear();
		curAction = null;
	}
}
