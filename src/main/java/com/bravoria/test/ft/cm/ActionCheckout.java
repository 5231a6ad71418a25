/*
 * Checks out one file, first adding it to ClearCase when it is not yet under control, and
 * optionally moving a hijacked local copy aside first. apply records whether it added the file
 * (m_bAdded), whether it finished (m_bComplete) and the kept copy (m_keepFileEx). undo reads those
 * to uncheckout, put the kept copy back and remove an added element while keeping its content.
 * cloneFromPrototype copies only the options into a fresh action for another path, so one
 * prototype serves a whole file list.
 */
package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.Message;

import java.io.IOException;

public class ActionCheckout extends AbstractActionAddRemove implements IAction {

	private boolean m_bReplaceHijacked;
	private String	m_sComment;
	private boolean m_bReserved;
	private boolean m_bConvertHijackToCheckout;
	private boolean m_bPreserveTime;
	private boolean m_bAdded; // true if the file was added to ClearCase.
	/**
	 * Copy of the hijacked file, made before the file is deleted; non-null only while that copy
	 * exists, and the error path and undo rename it back over the file.
	 */
	private FileEx	m_keepFileEx = null;
	
	/**
	 * Copy constructor used by cloneFromPrototype: only the options are copied, so per-file state
	 * (m_bAdded, the keep file, the file itself) starts fresh.
	 */
	public ActionCheckout( ActionCheckout action )
	{
		m_sComment						  = action.m_sComment;
		m_bReserved						  = action.m_bReserved;
		m_bConvertHijackToCheckout        = action.m_bConvertHijackToCheckout;
		m_bPreserveTime					  = action.m_bPreserveTime;
		m_bReplaceHijacked	  			  = action.m_bReplaceHijacked;
		m_bAdded						  = false;
	}
	public ActionCheckout(String sComment, boolean bConvertHijackToCheckout, boolean bReplaceHijacked, boolean bReserved, boolean bPreserveTime )
	{
		m_sComment						  = sComment;
		m_bReserved						  = bReserved;
		m_bConvertHijackToCheckout        = bConvertHijackToCheckout;
		m_bPreserveTime					  = bPreserveTime;
		m_bReplaceHijacked	  			  = bReplaceHijacked;
		m_bAdded						  = false;
	}
	public void apply( IActionMonitor feedback ) throws ClearCaseException
	{
		try
		{
			ClearCase	cc = ClearCase.getInstance();
			String sFeedback;
			String sLocation = m_file.getPath();
			ClearCaseState	state = cc.getState( sLocation );
			// A file this view already has checked out is left alone; m_bComplete stays false, so
			// undo does nothing for it.
			if( state.isCheckedOutSelf() )
				return;
			if( !state.isUnderCM() )
			{
				sFeedback = Message.fmt("cm.actioncheckout.feedback_adding", m_file.getName());
				feedback.verbose(sFeedback);
				addToClearCase( m_file, "", false );
				m_bAdded = true;
			}
			sFeedback = Message.fmt("cm.actioncheckout.feedback_checking_out", m_file.getName());
			feedback.verbose(sFeedback);
			// The local file is moved aside to a keep file so the checkout brings back the stored
			// version; the keep file is what the catch below and undo restore.
			if( m_bReplaceHijacked )
			{
				FileEx fileEx = new FileEx( m_file );
				m_keepFileEx = fileEx.makeNewKeepFile();
				try
				{
					fileEx.copyTo( m_keepFileEx );
					fileEx.delete();
				}
				catch (IOException e)
				{
					// Without a whole kept copy the checkout does not go on, and the file stays.
					m_keepFileEx.delete();
					m_keepFileEx = null;
					throw new ClearCaseException( Message.fmt("cm.actioncheckout.io", m_file.getPath()) + " " + e.toString() );
				}
			}
			cc.checkout( sLocation, m_sComment, m_bConvertHijackToCheckout, m_bReserved, true, m_bPreserveTime );
		}
		catch( ClearCaseException e )
		{
			// Any ClearCaseException after the keep file exists, such as a failed checkout,
			// deletes the file and renames the keep file back, so the hijacked content returns
			// before the error is rethrown.
			if( m_keepFileEx != null )
			{
				m_file.delete();
				m_keepFileEx.renameTo( m_file );
			}
			throw e;
		}
		m_bComplete = true;
	}
	public boolean cancelable()
	{
		return true;
	}
	public boolean undoable()
	{
		return true;
	}
	public void undo( IActionMonitor feedback )  throws ClearCaseException
	{
		if( m_bComplete )
		{
			String sFeedback = Message.fmt("cm.actioncheckout.feedback_cancel_check_out", m_file.getName());
			feedback.verbose(sFeedback);
			ClearCase.getInstance().uncheckout( m_file.getPath() );
			// Brings the hijacked content saved by apply back in place of the checked-out file.
			if( m_bReplaceHijacked && (m_keepFileEx != null) )
			{
				m_file.delete();
				m_keepFileEx.renameTo( m_file );
			}
			sFeedback = Message.fmt("cm.actioncheckout.feedback_cancel_check_out", m_file.getName());
			if( m_bAdded )
			{
				// Removing the element may take the file off disk, so its bytes go to path +
				// ".copy" first and are copied back after removeFromClearCase; if the first copy
				// fails, nothing is removed.
				FileEx fileEx = new FileEx( m_file.getPath() );
				FileEx copyEx = new FileEx( fileEx.getPath()+".copy" );
				try
				{
					fileEx.copyTo( copyEx );
				}
				catch (IOException e)
				{
					String sMessage = Message.fmt("cm.actioncheckout.io", m_file.getPath());
					sMessage += e.toString();
					throw new ClearCaseException( sMessage );
				}
				removeFromClearCase( feedback );
				try
				{
					copyEx.copyTo( fileEx );
				}
				catch (IOException e)
				{
					String sMessage = Message.fmt("cm.actioncheckout.io", m_file.getPath());
					sMessage +=" ";
					sMessage += e.toString();
					throw new ClearCaseException( sMessage );
				}
				copyEx.delete();
			}
		}
	}
	public IAction cloneFromPrototype( String sFileName )
	{
		ActionCheckout action = new ActionCheckout(this);
		action.setFile( sFileName );
		return action;
	}
}
