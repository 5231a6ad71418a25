/*
 * Runs ClearCase operations over a list of files (m_filteredList) by cloning a prototype IAction
 * per file and passing each clone to the shared ActionMgr, which collects error text in a
 * StringBuffer that throwErrorIfNecessary turns into one ClearCaseException. Operations that
 * change directory contents first call checkoutDirs, which fills m_dirList with the files' parent
 * folders and checks them out, then apply the file actions, then call checkinDirs on that same
 * set; checkinDirs and updateDirs therefore rely on checkoutDirs having run. addToClearCase,
 * checkIn, checkOut and checkoutIfNecessary do nothing unless ClearCase.GetCMType() returns 1. A
 * null monitor is replaced by a NullActionMonitor.
 */
package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.application.IRational_ide;
import com.bravoria.test.ft.application.rational_ft_impl;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.services.NullActionMonitor;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

public class CMBaseTransaction implements ICMTransaction {
	/**
	 * Parent folders gathered by the latest checkoutDirs call; null until then, and checkinDirs
	 * and updateDirs iterate it.
	 */
	HashSet m_dirList = null;
	ActionMgr m_actionMgr;
	FileLinkedList m_filteredList;
	IActionMonitor m_feedback;
	boolean m_bUpdatedContents = false;
	static 	FtDebug	m_debug = new FtDebug("cm");
	/**
	 * 1 makes checkIn check files out again reserved; any other value checks them out unreserved.
	 * figureKeepCheckedOutHow yields values in the same scheme.
	 */
	int		m_nKeepCheckedOutHow  = 2;
	
	public CMBaseTransaction( ) {
		m_actionMgr = new ActionMgr();
		m_filteredList = null;
		m_feedback = new NullActionMonitor();		
	}
	
	public CMBaseTransaction( FileLinkedList filteredList ) {
		m_actionMgr = new ActionMgr();
		m_filteredList = filteredList;
		// m_feedback is still null at this point in this constructor, so it always gets a
		// NullActionMonitor.
		if( m_feedback == null ) {
			m_feedback = new NullActionMonitor();
		}		
	}
	
	public CMBaseTransaction(IActionMonitor feedback ) {
		m_actionMgr = new ActionMgr();
		m_feedback = feedback;
		if( m_feedback == null ) {
			m_feedback = new NullActionMonitor();
		}		
	}	

	/**
	 * Each element of the set is cast to File and copied into a new list, so a non-File element
	 * fails here.
	 */
	public CMBaseTransaction(HashSet list, IActionMonitor feedback ) {
		m_feedback = feedback;
		if( m_feedback == null ) {
			m_feedback = new NullActionMonitor();
		}		
		
		// Put files from the Set in the file list.
		Iterator i = list.iterator();
		m_filteredList = new FileLinkedList();
		while( i.hasNext() )
			m_filteredList.add( (File)i.next() );		
		m_actionMgr = new ActionMgr();
	}
	public CMBaseTransaction(FileLinkedList filteredList, IActionMonitor feedback ) {
		m_filteredList = filteredList;
		m_feedback = feedback;
		if( m_feedback == null ) {
			m_feedback = new NullActionMonitor();
		}		
		m_actionMgr = new ActionMgr();
	}
	public void mergeIfNecessary() throws ClearCaseException
	{
	}
	public boolean didUpdateContents() {
		return m_bUpdatedContents;
	}

	public void setFilteredList(FileLinkedList list) {
		m_filteredList = list;
	}
	
	protected void checkoutDirs( boolean bProcessIfNotUnderCM )
	throws ClearCaseException
	{
		if( 1 == ClearCase.GetCMType() ) {
			StringBuffer sbMessage = new StringBuffer();
			// m_dirList is replaced on every call, so a later checkinDirs only handles folders
			// from the latest checkoutDirs; a null file list returns with an empty set.
			HashSet dirList = m_dirList = new HashSet();
			
			// If no files then return.
			if( m_filteredList == null )
				return;
			
			// Build list of parent directories of the files.
			Iterator i = m_filteredList.iterator();
			while( i.hasNext() ) {
				File file = (File)i.next();
				String sParent = file.getParent();
				ClearCaseState state = ClearCase.getInstance().getState( sParent );
				// With bProcessIfNotUnderCM, parents not under control are collected too; as a
				// HashSet, three files in one folder yield a single entry.
				if( state.isUnderCM() || bProcessIfNotUnderCM )
					dirList.add( new File(sParent) );
			}
		
			// Checkout each dir.
			ActionCheckout action = new ActionCheckout( "", false, false, false, true );
			i = dirList.iterator();
			while( i.hasNext() ) {
				File file = (File) i.next();
				IAction clonedAction = action.cloneFromPrototype( file.getPath() );
				m_actionMgr.apply( clonedAction, m_feedback, sbMessage );
				throwErrorIfNecessary( sbMessage );
			}
		}
	}
	
	protected void checkinDirs()
	throws ClearCaseException {
		
		if( 1 == ClearCase.GetCMType() ) {
			// Merge and check in all directories if necessary 
			ActionMergeIfNecessary actionMergeIfNecessary = new ActionMergeIfNecessary();
			ActionCheckin actionCheckin = new ActionCheckin("");
			IAction clonedAction;
			StringBuffer sbMessage = new StringBuffer();
			Iterator i = m_dirList.iterator();
			while( i.hasNext() ) {
				File file = (File) i.next();
				clonedAction = actionMergeIfNecessary.cloneFromPrototype( file.getPath() );
				m_actionMgr.apply( clonedAction, m_feedback, sbMessage );
				throwErrorIfNecessary( sbMessage );
			}
			i = m_dirList.iterator();
			while( i.hasNext() ) {
				File file = (File) i.next();
				clonedAction = actionCheckin.cloneFromPrototype( file.getPath() );
				m_actionMgr.apply( clonedAction, m_feedback, sbMessage );
				throwErrorIfNecessary( sbMessage );
			}
		}
	}

	/**
	 * Used after an interrupted remove to bring the checked-out folders up to date.
	 */
	protected void updateDirs()
	throws ClearCaseException {
		ActionUpdate action = new ActionUpdate();
		IAction clonedAction;
		StringBuffer sbMessage = new StringBuffer();
		Iterator i = m_dirList.iterator();
		while( i.hasNext() ) {
			File file = (File) i.next();
			clonedAction = action.cloneFromPrototype( file.getPath() );
			m_actionMgr.apply( clonedAction, m_feedback, sbMessage );
			throwErrorIfNecessary( sbMessage );
		}
	}

	public boolean isUnderCM()
	{
		return false;
	}
	
	public void addToClearCase( String sComment, boolean bKeepCheckedOut, boolean bReserved )
	throws ClearCaseException
	{
		if( 1 == ClearCase.GetCMType() ) {
		
			// Checkout parents
			checkoutDirs( true );

			// Add 'this' to ClearCase.			
			try {
				ActionAddToClearCase action = new ActionAddToClearCase( sComment );
				applyToList( action );
			} catch( ClearCaseException e ) {
				// handleNoTypeManagerException always throws, so a failed add skips checkinDirs
				// and the keep-checked-out step.
				handleNoTypeManagerException( e );
			}
		
			// Check in the parents
			checkinDirs();
		
			m_actionMgr.clear();
			
			if( bKeepCheckedOut ) {
				ActionCheckout actionCheckOut = new ActionCheckout( "", false, false, bReserved, true );
				// The three file types are filtered out of the list before the files are checked
				// out again.
				m_filteredList.filter( FileManager.VERIFICATION_POINT );
				m_filteredList.filter( FileManager.DATAPOOL_SCRIPT_CACHE );
				m_filteredList.filter( FileManager.MAP_SCRIPT_CACHE );
				applyToList( actionCheckOut );
			}
		}
	}
	public void stopCheckin() throws ClearCaseException {	
		m_actionMgr.cancel( m_feedback );
	}
	void 	removeMapStateIfNecessary( String sPath ) {
		String		sSuffix = FileManager.getFileSuffix( sPath );
		int			nType = FileManager.getFileType(sSuffix);		
		if( (nType == FileManager.SHARED_MAP) ||
			(nType == FileManager.PRIVATE_MAP) ) {
			String sDatastore = DatastoreDefinition.getDatastorePathForFile(new File(sPath));
			String sMapName = sPath.substring(sDatastore.length()+1,sPath.length() );
			ObjectMap.deleteObjectMapState( sDatastore, sMapName );
		}		
	}
	/**
	 * Only the first file decides: 1 when this view has it checked out reserved, otherwise 2; an
	 * empty list also gives 2.
	 */
	protected int figureKeepCheckedOutHow() {
		Iterator	i = m_filteredList.iterator();
		if( i.hasNext() ) {
			File 		file 	= (File) i.next();
			String  	sName	= file.getAbsolutePath();
			boolean 	bReserved		= getIsReserved( sName );
			if( bReserved )
				return 1;
			return 2;
		}
		return 2;
	}
	public void checkIn( String sComment, boolean bKeepCheckedOut )
	throws ClearCaseException 
	{
		checkIn( sComment,  bKeepCheckedOut,  false /*bFilter*/ );
	}
	public void checkIn( String sComment, boolean bKeepCheckedOut, boolean bFilter )
	throws ClearCaseException
	{
		if( 1 == ClearCase.GetCMType() ) {		

			ActionCheckin actionCheckin = new ActionCheckin( sComment );
			ActionCheckout actionCheckOut=null;
			boolean bReserved = false;
			
			// Parent directories are checked out only when some file is not under ClearCase, or
			// some verification point file is empty.
			boolean bPlusDirChange = isGoingToAdd() || isGoingToRemove();
			if( bPlusDirChange )
				checkoutDirs( true );

			// Files are checked in while their parent folders are checked out, so adds and
			// removals inside the folders can happen before checkinDirs.
			applyToList( actionCheckin );

			if( bFilter ) {	
				m_filteredList.filter( FileManager.VERIFICATION_POINT );
				m_filteredList.filter( FileManager.DATAPOOL_SCRIPT_CACHE );
				m_filteredList.filter( FileManager.MAP_SCRIPT_CACHE );
			}
			if( bKeepCheckedOut )
			{
				bReserved = false;
				// Reservation follows m_nKeepCheckedOutHow, not the files' current state.
				if( m_nKeepCheckedOutHow == 1 )
					bReserved = true;
				actionCheckOut = new ActionCheckout( "", false, false, bReserved, true );
				applyToList( actionCheckOut );
			}
			if( bPlusDirChange )
				checkinDirs();		
		}
	}

/**
 * Looks for "rftmap" in the exception text, then "Unknown"; when one is found at an index above 0,
 * the message becomes an install hint naming the view storage host of the first file (or a
 * fallback text), followed by the original error. It throws in every case.
 */
private void handleNoTypeManagerException(ClearCaseException e) throws ClearCaseException {
	// A missing type manager is reported with a hint naming the view storage host.
	String 	sMessage;
	String 	sError;
	sMessage = e.toString();
	sError = "rftmap";
	int i=sMessage.indexOf( sError );
	if( i==-1 ) {
		sError = "Unknown";
		i=sMessage.indexOf( sError );
	}
	if( i>0 ) {
		Iterator		it = m_filteredList.iterator();
		String			sHost = Message.fmt("cm.basecm.unknown"); 
		if( it.hasNext() ) 
		{
			File file = (File) it.next();
			String dest = ClearCase.getInstance().getViewStorageDirHost( file.getPath() );
			if( dest != null )
				sHost = dest;
		}
		sMessage = Message.fmt("cm.basecm.install_extension", sHost );
		sMessage += "\n";
		sMessage += e.toString();
	}
	throw new ClearCaseException( sMessage );
}
	/**
	 * Collects the distinct parent folders and asks the IDE client to refresh each. An exception
	 * from one folder is ignored so the others still refresh; with no IDE client nothing happens.
	 */
	protected void refreshSourceCodeControlStatus() {
		IRational_ide ide = rational_ft_impl.getIDEClient();
		if( ide != null ) {
			HashSet refreshDirList = new HashSet();
			Iterator i = m_filteredList.iterator();
			while( i.hasNext() ) {
				File file = (File) i.next();
				String sParent = file.getParent();
				refreshDirList.add( sParent);
			}
			
			// Only refresh unique items, the file list may have multiple files from the same directory.
			i = refreshDirList.iterator();
			while( i.hasNext() ) {
				try {
					ide.refreshFolder( (String) i.next() );
				}
				catch( Exception e ){
				}
			}
		}
	}	
	/**
	 * If the caller does not convert hijacks and any file in the list is hijacked, every file gets
	 * the replace-hijacked option. Parent folders are checked out only when some file is not yet
	 * under control, because ActionCheckout adds such files. Errors go through
	 * handleNoTypeManagerException, which rethrows them.
	 */
	public void checkOut( String sComment, boolean bConvertHijackToCheckout, boolean bReserved, boolean bPreserveTime )
	throws ClearCaseException 
	{
		if( 1 == ClearCase.GetCMType() ) {
			
			boolean bPlusDirChange = isGoingToAdd();
			try {
				ActionCheckout actionCheckout = null;
				boolean bIsHijacked = isHijacked();
				boolean bReplaceHijacked = false;
				if( !bConvertHijackToCheckout && (bIsHijacked==true) )
					bReplaceHijacked = true;
				actionCheckout = new ActionCheckout( sComment, bConvertHijackToCheckout, bReplaceHijacked, bReserved, bPreserveTime );
				if( bPlusDirChange )
					checkoutDirs( true );
				applyToList( actionCheckout );
				if( bPlusDirChange )
					checkinDirs();
			} catch( ClearCaseException e ) {
				 handleNoTypeManagerException( e );
			}
		}
	}
	
	public void update()
	throws ClearCaseException 
	{
		ActionUpdate action = new ActionUpdate();
		applyToList( action );	
	}	
	
	public void checkoutIfNecessary( String sComment, boolean bConvertHijackToCheckout, boolean bReserved )
	throws ClearCaseException {

		if( 1 == ClearCase.GetCMType() ) {
			
			// Without ClearCase installed no checkout happens, but the IDE status is still
			// refreshed.
			boolean bInstalled = ClearCase.isClearCaseInstalled();
			if( bInstalled ) {
				boolean bReplaceHijack = false;
				{
					boolean bIsHijacked = isHijacked();
					if( !bConvertHijackToCheckout && (bIsHijacked==true) )
						bReplaceHijack = true;
				}
				ActionCheckoutIfNecessary action = new ActionCheckoutIfNecessary( sComment, bConvertHijackToCheckout, bReplaceHijack, bReserved );
				applyToList( action );
			}

			// Refresh ide status 
			refreshSourceCodeControlStatus();
		}
	}
	
	protected void checkoutForMarkForRmname() {

		// Check out, unless it's a script that is already checked out by this view.
		boolean bDoCheckout = false;
		if( this instanceof CMScriptTransaction ) {
				CMScriptTransaction scriptCM =(CMScriptTransaction) this;
				if( !scriptCM.isCheckedOutSelf() ) 
					bDoCheckout = true;		
		} else
			bDoCheckout = true;
		if( bDoCheckout ) {
			// Empty comment, hijacks converted to checkouts, no replacement, unreserved.
			ActionCheckoutIfNecessary actionCheckout = new ActionCheckoutIfNecessary( "", true, false, false );
			applyToList( actionCheckout );
		}
	}

	/**
	 * If the checkin fails, the parents of files under control are collected again and the files
	 * are unchecked out and cleaned up. Errors from that undo are swallowed.
	 */
	protected void checkinForRmname() {

		// On a failed checkin, undo the checkout.
		boolean bFailedToCheckin = false;
		try {
			ActionCheckinIfNecessary	actionCheckIn = new ActionCheckinIfNecessary( "" );
			applyToList( actionCheckIn );
		} catch( ClearCaseException e ) {
			checkoutDirs( false );
			bFailedToCheckin = true;
		}
		try {
			if( bFailedToCheckin ) {					
				ActionUncheckout actionUncheckout = new ActionUncheckout();
				applyToList( actionUncheckout );
				ActionUncheckoutCleanup actionCleanup = new ActionUncheckoutCleanup();
				applyToList( actionCleanup );
			}
		} catch( ClearCaseException e ) {
		}
	}
	
	/**
	 * nHow 1 checks out parent folders under control, tries checkin, removes, then checks the
	 * folders in; nHow 3 checks files out first. ActionMgr is set to keep going across failures,
	 * and the state cache is enabled only for this call (disabled in finally). On interruption
	 * with nHow 1 the folders are updated before a fresh interrupted exception is thrown.
	 */
	public void remove( int nHow ) 
	throws ClearCaseException {

		try {
			StateCache.getInstance().enable();			
			if( nHow==1 ) 
				checkoutDirs( false );

			if( nHow == 3 )
				checkoutForMarkForRmname( );
			else if( nHow == 1 )
				checkinForRmname();
			
			m_actionMgr.setKeepGoing( true );
			ActionRemove action = new ActionRemove(nHow);
			applyToList( action );
			
			if( nHow==1 )
				checkinDirs();

		} catch( RationalCMInterruptedException e ) { 
			if( nHow == 1 )
				updateDirs();
			throw new RationalCMInterruptedException();
		} finally {
			StateCache.getInstance().disable();
		}
	}

	public void uncheckOut( boolean bKeepFiles )
	throws ClearCaseException {
	}
	
	public void renameTo( String sNewName ) { 
		return ;
	}

	/**
	 * A file missing from disk is skipped unless the action is an uncheckout or remove. All files
	 * are processed before the errors written into sbMessage are raised once, so a failure on the
	 * second of three files does not stop the third.
	 */
	protected void applyToList( FileLinkedList list, IAction action )
	throws ClearCaseException
	{
		if( list == null ) 
			return;

		// Loop and process files that are in the file list.
		Iterator i = list.iterator();
		StringBuffer sbMessage = new StringBuffer();
		while( i.hasNext() ) {
		
			IAction clonedAction;
			File file = (File) i.next();
			
			// If it doesn't exist on disk then process only if action is uncheckout or
			// remove.
			if( (file.exists() == false) ) {
				if( !(action instanceof ActionUncheckout) &&
				    !(action instanceof ActionRemove) )
				    continue;
			} 
			clonedAction = action.cloneFromPrototype( file.getPath() );
			m_actionMgr.apply( clonedAction, m_feedback, sbMessage );
		}
		throwErrorIfNecessary( sbMessage );
	}
	protected void applyToList( IAction action )
	throws ClearCaseException
	{
		applyToList( m_filteredList, action );
	}	
	protected void throwErrorIfNecessary( StringBuffer sbMessage )
	throws ClearCaseException	
	{
		// An empty buffer means every action succeeded.
		String sMessage = new String(sbMessage);
		if( sMessage.length() > 0 ) {
			throw new ClearCaseException( sMessage );
		}
	}
	/**
	 * True only when this view holds the file checked out reserved.
	 */
	protected boolean getIsReserved( String sName )
	{
		ClearCaseState	state = ClearCase.getInstance().getState( sName );
		boolean bReserved = false;
		if( state.isCheckedOutSelfReserved() )
			bReserved = true;
		return bReserved;		
	}

	/**
	 * Returns true at the first file not under control; a null or empty list gives false.
	 */
	protected boolean isGoingToAdd() 
	{
		if( m_filteredList == null )
			return false;
		Iterator 	i = m_filteredList.iterator();
		
		ClearCaseState		state;
		while( i.hasNext() ) {
			File file = (File) i.next();		
			state = ClearCase.getInstance().getState( file.getPath() );
			if( state.isUnderCM() == false )
				return true;
		}
		return false;
	}

	protected boolean isGoingToRemove() 
	{
		if( m_filteredList == null )
			return false;
		Iterator 	i = m_filteredList.iterator();
		
		File file;
		while( i.hasNext() ) {
			file = (File) i.next();		
			String		sSuffix = FileManager.getFileSuffix( file.getPath() );
			int			nType = FileManager.getFileType(sSuffix);
			// File.length() is also 0 for a file that does not exist, so a missing verification point
			// file counts as well.
			if( (file.length() == 0) &&
				(nType==FileManager.VERIFICATION_POINT) )
				return true;			
		}
		return false;
	}
	
	
	public void checkinIfNecessary( String sComment  )
	throws ClearCaseException {
		// A null target state is passed on to ActionCheckinIfNecessary.
		ActionCheckinIfNecessary action = new ActionCheckinIfNecessary( sComment, null );
		applyToList( action );	
	}	
	public void checkinIfNecessary( String sComment, ClearCaseState toState )
	throws ClearCaseException
	{
		ActionCheckinIfNecessary action = new ActionCheckinIfNecessary( sComment, toState );
		applyToList( action );	
	}
	/**
	 * True when any file in the list is hijacked; checkOut and checkoutIfNecessary use this to
	 * choose replacement for the whole list.
	 */
	protected boolean isHijacked() {
		if( m_filteredList == null )
			return false;
		Iterator 	i = m_filteredList.iterator();
		
		ClearCaseState		state;
		while( i.hasNext() ) {
			File file = (File) i.next();		
			state = ClearCase.getInstance().getState( file.getPath() );
			if( state.isHijacked() ) 
				return true;
		}
		return false;
	}
}
