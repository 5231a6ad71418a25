package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;

/**
 * Shared ClearCase add and remove steps for actions that operate on m_file.
 */
public abstract class AbstractActionAddRemove extends ActionBase implements
		IAction {

    static final String DIRECTORY = "directory";
    static final String RENAME_EXT = ".rename";
    
	FtDebug debug = new FtDebug("def");


	/**
	 * Calls rmname only when the path is under CM. Always returns true; failures surface as
	 * ClearCaseException.
	 */
	protected boolean removeFromClearCase(IActionMonitor monitor)
			throws ClearCaseException {
		boolean brc = true;
		String sPath = m_file.getPath();
		if (ClearCase.getInstance().getState(sPath).isUnderCM()) {
			ClearCase.getInstance().rmname(sPath);
		}
		return brc;
	}
	/**
	 * @exception ClearCaseException
	 */
	protected void removeInternal(String sPath) throws ClearCaseException {
		// The order is: check in our own checkout, restore a hijacked file, delete, rmname, then
		// delete again on dynamic views. Any failure is rethrown as a ClearCaseException carrying
		// the path and the exception text.
		try {
			ClearCase cc = ClearCase.getInstance();
			// get the file associated with the path
			File file = new File(sPath);
			// get the current state state
			ClearCaseState state = cc.getState(sPath);
			// If it is checked out then check it in.
			if (state.isCheckedOutSelf()) {
				try {
					cc.checkin(sPath, "");
				}
				// ignore exceptions on attempted checkin of already checked in.
				catch (Exception e) {
				}
			}
			// if it is hijacked update it.
			if (state.isHijacked()) {
				// The hijacked local copy is deleted first so the update fetches the version held
				// by the view.
				file.delete();
				cc.update(sPath); // go get the old file.
			}
			// see if it is a dynamic view.
			boolean bIsDynamic = cc.isDynamicView(sPath);
			// If this is not a dynamic view then just delete it
			// dynamic views do not really allow the file to be deleted.
			if (!bIsDynamic) {
				file.delete();
			}
			// remove from ClearCase tracking.
			cc.rmname(sPath);
			// If this is a dynamic view this will delete the file
			// Do NOT place code between calls other than to delete the file.
			// This should ensure that the file is deleted before anything is
			// written into it.
			if(bIsDynamic)
			{
				file.delete();
			}
		} catch (Exception e) {
			String sMessage = Message.fmt("cm.abstract_action_add_remove.remove", sPath);
			// only append the exception text if it is not null or empty
			if (e != null && e.toString().length() != 0) {
				sMessage += " ";
				sMessage += e.toString();
			}
			throw new ClearCaseException(sMessage);
		}
	}

	/**
	 * Does nothing when ClearCase is not installed.
	 */
	public void addToClearCase( String sFile, String sComment, boolean bRecurse )
		throws ClearCaseException
	{
		if ( ClearCase.isClearCaseInstalled() )
			 addToClearCase( new File( sFile ), sComment, bRecurse );
	}

	public void addToClearCase( File file, String sComment, boolean bRecurse )
			throws ClearCaseException {
		if (!ClearCase.isClearCaseInstalled())
			return;

		// Errors are collected into the buffer rather than thrown, and raised once afterwards only
		// if the buffer is non-empty.
		StringBuffer sbError = new StringBuffer();
		addToClearCaseInternal(file, null, sComment, sbError);

		throwErrorIfNecessary(sbError);
	}

	/**
	 * @param sbMessage java.lang.StringBuffer
	 */
	protected void throwErrorIfNecessary(StringBuffer sbMessage)
			throws ClearCaseException {
		// if there was an error do this
		String sMessage = new String(sbMessage);
		if (sMessage.length() > 0) {
			throw new ClearCaseException(sMessage);
		}
	}

	/**
	 * @param file java.io.File
	 * @param sComment java.lang.String
	 */
	protected boolean addToClearCaseInternal(File file, File from,
			String sComment, StringBuffer sbError) {
		// The element type is chosen from the text after the last '.' in the path: rftxmap,
		// rftmap, rftdp and helper files map to "rftmap"; rftdef and rftvp keep their own type;
		// directories map to DIRECTORY; anything else maps to "". E.g. "s\Map.rftmap" gives
		// "rftmap". A ClearCaseException never escapes; it returns false and appends a message
		// line to sbError.
		boolean brc = true;
		try {

			if (sComment == null || sComment.length() == 0)
				sComment = Message.fmt("cm.create_comment");
			String sPath = file.getPath();

			// get the extension of the file
			int i = sPath.lastIndexOf('.');
			String sDatastore = DatastoreDefinition.getDatastorePathForFile(new File(
					sPath));

			String sSuffix;
			if (i == -1) {
				sSuffix = "";
			} else { // Has a suffix

				sSuffix = sPath.substring(i + 1, sPath.length());
			}
			if (sSuffix.compareTo("rftxmap") == 0
					|| sSuffix.compareTo("rftmap") == 0) {
				// Don't check for helper since it should not have a .rftxmap or
				// .rftmap extension
				addElementToClearCase(sPath, sComment, "rftmap");
			} else {
				if (sSuffix.compareTo("rftdef") == 0) { // Is data definition?

					addElementToClearCase(sPath, sComment, "rftdef");
				} else if (sSuffix.compareTo("rftvp") == 0) {// Is verification point?
					addElementToClearCase(sPath, sComment, "rftvp");
				} else { // If not a verification point or data definition file
									// it must be a datastore or helper
					if (sSuffix.compareTo("rftdp") == 0) { // Is datastore map?
						addElementToClearCase(sPath, sComment, "rftmap");
					} else { // Is it datastore or helper
						// The helper check needs the datastore that contains the file, resolved
						// above.
						if (FileManager.isHelper(sDatastore, sPath)) {
							addElementToClearCase(sPath, sComment, "rftmap");
						}
						else {
							if (file.isDirectory()) {
								addElementToClearCase(sPath, sComment,
										DIRECTORY);
							} else {
								addElementToClearCase(sPath, sComment, "");
							}
						}
					}
				}
			}
		} catch (ClearCaseException e) {
			debug.stackTrace("Exception in clearcase: ",e,FtDebug.ERROR);

			brc = false; // return false
			// this should allow the parent directory to also report exceptions
			// but in it's own message.
			sbError.append(Message.fmt("cm.generic_error"));
			sbError.append(e.toString());
			sbError.append("\n");

		}
		return brc;
	}

	/**
	 * Paths with no separator are rejected because they have no parent to check out. Parents not
	 * under CM are added first, recursively, so ancestors are created top-down.
	 */
	protected void addElementToClearCase(String sPath,
			String sComment, String sElementType)
			throws ClearCaseException {
		debug.verbose("addElementToClearCase" + sPath);
		// the path must have a parent directory
		if (sPath.length() == 0 || sPath.lastIndexOf(File.separatorChar) == -1) {
			throw new ClearCaseException(Message.fmt("cm.in_vob"));
		}
		// Recursively add the parent if necessary
		String sParent = new File(sPath).getParent();
		boolean bisDirUnderCM = ClearCase.getInstance().getState(sParent).isUnderCM();
		if (!bisDirUnderCM) {
			debug.verbose("parent not under cm"+sParent);
			addElementToClearCase(sParent, sComment, DIRECTORY);
			debug.verbose("parent added"+sParent);
		}

		File file = new File(sPath);
		if( file.isDirectory()) {
			debug.verbose("file is a directory");
			if(ClearCase.getInstance().isDynamicView(sPath))
			{
				debug.verbose("is a dynamic view"+sPath);
				// check if file is already under cm
				// install it if it's not
				if (!ClearCase.getInstance().getState(sPath).isUnderCM()) {
					debug.verbose("not yet under cm"+sPath);
					// rename sPath to sPath.rename
					FileEx temp = new FileEx(sPath+RENAME_EXT);
					debug.verbose("about to rename"+file.getPath()+ " "+temp);
					boolean brc = new FileEx(file).renameTo(temp);
					if(brc)
					{
						debug.verbose("rename to failed"+file.getPath()+ " "+temp);
					}
					else
					{
						debug.verbose("rename worked"+file.getPath()+ " "+temp);
					}
					try
					{
						// add the clear case file.
						debug.verbose("about to add");
						addElementToClearCaseInternal(sPath, sComment,
								DIRECTORY);
					}
					catch (ClearCaseException e)
					{
						debug.verbose("clearcase error");
						// ClearCase failed; recreate the directory
						// if it no longer exists
						File dir = new File(sPath);
						if(!dir.exists())
						{
							debug.verbose("make directory");
							dir.mkdir();
						}
						throw e;
					}
					finally {
						// move stuff back
						debug.verbose("move stuff back");
						// This runs whether or not the add succeeded, so the contents are never
						// left in the temporary directory.
						moveFilesBackFromTemp(temp, file);
						// get rid of temp
						debug.verbose("delete temp");
						temp.delete();
					}
				}
			}
			else
			{
				// file is part of a snapshot view
				debug.verbose("file is part of snapshot view about to be added"+sPath);
				addElementToClearCaseInternal(sPath, sComment, DIRECTORY);
				debug.verbose("file add complete"+sPath);
			}
		}
		else
		{
			debug.verbose("file is a regular about to be added"+sPath);
			addElementToClearCaseInternal(sPath, sComment, sElementType);
			debug.verbose("file add complete"+sPath);
		}
	}
	/**
	 * rename directory back to original name
	 */
	protected void moveFilesBackFromTemp( File from, File to )
	{
		debug.verbose("moving files back from temp");
		if( from.isDirectory() )
		{			
			// list up the new files and then move them all
			File[] fileNameList = from.listFiles(  );
			String sTo = to.getPath();
			String sFrom = from.getPath();

			for( int i = 0 ; i < fileNameList.length ; ++i )
			{
				FileEx newFileTo = new FileEx( sTo + File.separator 
										 + fileNameList[i].getName() );				
				FileEx newFileFrom = new FileEx( sFrom + File.separator + fileNameList[i].getName() );
				boolean brc = newFileFrom.renameTo( newFileTo );
				if(brc)
				{
					debug.verbose("rename to failed");
				}
				else
				{
					debug.verbose("rename worked");
				}
			}						
		}
	}


	/**
	 * Checks out the parent if we do not already have it checked out. Only for DIRECTORY is the
	 * parent merged to latest and checked in; for other types it stays checked out. If the add
	 * itself throws, that exception propagates and any merge message is dropped.
	 */
	public void addElementToClearCaseInternal(String sLocation, String sComment,
			String sElementType) throws ClearCaseException {
		debug.verbose("internal add"+sLocation);
		String sParent = new File(sLocation).getParent();
		// Always needs to be checked out for updating management files.
		boolean bIsCheckedOut = ClearCase.getInstance().getState(sParent).isCheckedOutSelf();
		boolean exceptionInFinally = false;
		String sMessage = null;
		if (!bIsCheckedOut) {
			debug.verbose("first checking out parent"+sParent);
			ClearCase.getInstance().checkout(sParent, "", false,false,true,true );
		}

		try {
			debug.verbose("adding to clearcase"+sLocation);
			ClearCase.getInstance().addElementToClearCase(sLocation, sComment, sElementType);
		} finally {
			debug.verbose("checking directory back in");
			// only a directory element type adds the name to the directory
			// So only then is the original directory changed and
			// whatever else is in the loc parameter was not messed with.
			if (sElementType.compareTo(DIRECTORY) == 0) {
				debug.verbose("element type was directory");
				{
					// merge the parent directory if it is not the latest version
					try
					{
						boolean bIsLatest = ClearCase.getInstance().isLatest(sParent);
						if(!bIsLatest )
						{
							ClearCase.getInstance().merge(sParent, true, true);
						}
					} catch (Exception e) {
						sMessage = Message.fmt ("abstract_action_add.merge_canceledorfailed", 
								sParent );
						if (e != null && e.toString().length() != 0) {
							sMessage += " ";
							sMessage += e.toString();
						}

						// The throw is deferred until after finally so it cannot replace an
						// exception from the add.
						exceptionInFinally = true;
					}

					// if there was no exception then checkin.
					if (!exceptionInFinally) {
						debug.verbose("checkin parent"+sParent);
						ClearCase.getInstance().checkin(sParent, "");
						debug.verbose("parent checkin worked"+sParent);
					}
				}
			}
		}
		// if there was an error then throw
		if (exceptionInFinally)
			throw new ClearCaseException(sMessage);

	}
}
