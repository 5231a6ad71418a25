package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

public class ClearCaseUnixAPI implements ICMAPI
{
  /**
   * Cached once a home is found; while it stays null, each call repeats the lookup.
   */
  private static String ccHome = null;

  private static FtDebug debug = new FtDebug("ClearCaseUnix");

  private static String RESERVED = "reserved";
  private static String RESERVED_JP = "\u2014\\\u2013\u00f1";
  private static String VIEW_PRIVATE_OBJECT = "view private object";
  private static String VIEW_PRIVATE_OBJECT_JP = "view private object";
  private static String HIJACKED = " [hijacked]";
  private static String HIJACKED_JP = " [\u0192n\u0192C\u0192W\u0192\u0192\u0192b\u0192N\u201a\u00b3\u201a\u00ea\u201a\u00c4\u201a\u00a2\u201a\u00dc\u201a\u00b7]";
  private static String RULE = " Rule:";
  private static String CHECKEDOUT = "CHECKEDOUT";
  private static String FILES_ARE_IDENTICAL = "Files are identical";
  private static String MASTER_REPLICA = "master replica:";
  private static String VIEW_ATTRIBUTES_SNAPSHOT = "View attributes: snapshot";

  // See if reserved by this view
  @Override
  public boolean isAlreadyReservedByCurrentView(String sPath)
    throws ClearCaseException
  {
    Vector so = new Vector();
    String[] cmd = new String[7];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "lsco";
    cmd[2] = "-fmt";
    cmd[3] = "%Rf\n";
    cmd[4] = "-directory";
	cmd[5] = "-cview";
    cmd[6] = sPath;
		    
    exec(cmd, so, null, null);
    if (so.isEmpty())
    	return false;
    
    String result = (String) so.get(0);
    // Only the first line is checked. No output, as for an element not checked out in this view,
    // gives false.
    if (result.equals(RESERVED) || result.equals(RESERVED_JP))
    	return true;
    
    return false;
  }
  //
  // Returns the path itself if it exists, else its nearest existing parent (if any).
  //

  protected File findExistingFile(String sParent)
  {
    if ( sParent == null )
      return null;

    File file = new File(sParent);

    // Ends at the filesystem root, whose parent is null. Example: for "/a/b/c" where only "/a"
    // exists, "/a" is returned.
    while (!file.exists()) {
      sParent = file.getParent();

      if (sParent == null)
        return null;

      file = new File(sParent);
    }

    return file;
  }
  //
  // Returns the "ls -long" output for the path or, unless ignoreParents is set,
  // for its nearest parent that ClearCase reports on; null if there is none.
  //

  protected Vector getStatusOfFileInView(String sParent, boolean ignoreParents)
  {
    File file;

    String[] cmd = new String[5];

    // The array is reused on each pass, and every slot is set again before the command runs.
    while ( sParent != null ) {
      file = new File(sParent);

      Vector so = new Vector();

	  cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
      cmd[1] = "ls";
      cmd[2] = "-long";
      cmd[3] = "-directory";
      cmd[4] = file.getAbsolutePath();

      exec(cmd, so, null, null);

      if (!so.isEmpty()) {
        return so;
      }

      if (ignoreParents)
        return null;

      // Walks up one directory per pass and stops at the root, where getParent returns null.
      sParent = file.getParent();
    }

    return null;
  }

  @Override
  public int getState(String sPath)
  {
    boolean bExists = true;

    // Result is a bit set: 0 when nothing is known, 1 for a view-private object, and 2 for an
    // element. 4 is added when the output ends with CHECKEDOUT, and 0x40 when hijacked. Example: a
    // hijacked element that is not checked out gives 2 | 0x40 = 0x42.
    int nState = 0;

    if (sPath == null) {
      return nState;
    }

    File fileExisting = new File(sPath);

    if (!fileExisting.exists()) {
      // Non-existent object - find existing parent, if any...
      fileExisting = findExistingFile(fileExisting.getParent());
      if (fileExisting == null) {
        // Completely unknown to clearcase...
        return nState;
      }

      // Note that the existing file is NOT the original one...
      bExists = false;
    }

    // With ignoreParents false, parents are tried until ClearCase reports one, so null means no
    // ancestor is known to ClearCase.
    Vector so = getStatusOfFileInView(fileExisting.getAbsolutePath(), false);

    if (so == null) {
      return nState;
    }

    if (bExists) {
      String fulloutput = (String) so.get(0);

      if (fulloutput.startsWith(VIEW_PRIVATE_OBJECT) || fulloutput.startsWith(VIEW_PRIVATE_OBJECT_JP)) {
        return ClearCaseState.VIEW_PRIVATE;
      }
      else {
        nState = ClearCaseState.ELEMENT;

        if (fulloutput.endsWith(CHECKEDOUT))
          nState |= ClearCaseState.CHECKED_OUT_SELF;

        // The ls -long line must contain RULE; the extended name is the text before it, trimmed.
        String extname = fulloutput.substring(0, fulloutput.indexOf(RULE)).trim();
        if (extname.endsWith(HIJACKED) || extname.endsWith(HIJACKED_JP))
          nState |= ClearCaseState.HIJACKED;

        return nState;
      }
    }
    else {
      // The path does not exist; ask ClearCase about the name itself.
      Vector soCC = new Vector();
      String[] cmd = new String[5];

      cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
      cmd[1] = "ls";
      cmd[2] = "-long";
      cmd[3] = "-directory";
      cmd[4] = sPath;

      exec(cmd, soCC, null, null);

      if (soCC.isEmpty()) {
        return ClearCaseState.VIEW_PRIVATE;
      }

      nState = ClearCaseState.ELEMENT;

      String fulloutput = (String) soCC.get(0);

      if (fulloutput.endsWith(CHECKEDOUT))
        nState |= ClearCaseState.CHECKED_OUT_SELF;

      return nState;
    }
  }

  @Override
  public int getStateForGray(String sPath)
  {
    ClearCaseState state = new ClearCaseState(getState(sPath));

    // Collapses the state to 0 when not in a view, 1 when not under CM, 3 when checked out by
    // self, and 2 otherwise.
    if (!state.isInView())
      return 0;

    if (!state.isUnderCM())
      return 1;

    if (state.isCheckedOutSelf())
      return 3;

    return 2;
  }

  // Returns the reserved checkout views
  @Override
  public String[] getCheckedOutReservedViewTags(String sPath)
  {
	Vector so = new Vector();
	Vector se = new Vector();
	String[] cmd = new String[3];
	
	// Get the current view tag	    
	
	File path = new File(sPath);
	// lsview -cview reports the view of the working directory, so a file path is replaced by its
	// directory.
	if (!path.isDirectory())
	    path = path.getParentFile();
    
	cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
	cmd[1] = "lsview";
	cmd[2] = "-cview";
    
	exec(cmd, so, se, path);
	// No current view yields a one-element array holding the localized "unknown" text.
	if (so.isEmpty()) {
	  Vector ret = new Vector();
      ret.add(Message.fmt("wsw.baseitem.unknown"));
      return (String[])ret.toArray(new String[0]);    
	}
	// Get reserved checked out views
    
	cmd = new String[6];
	cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
	cmd[1] = "lsco";
	cmd[2] = "-directory";
	cmd[3] = "-fmt";
	cmd[4] = "%Rf\n%Tf\n";
	cmd[5] = sPath;
    
	exec(cmd, so, se, null);
	if (so.isEmpty())
	{
      // Null is returned only when lsco printed nothing on either stream.
      if (se.isEmpty())
        return null;
      
      Vector ret = new Vector();
      ret.add(Message.fmt("wsw.baseitem.unknown"));
      return (String[])ret.toArray(new String[0]);    
	}
	
	Vector ret = new Vector();
	
	for (Iterator soIter = so.iterator(); soIter.hasNext(); )
    {
      // The format prints two lines per checkout, reservation then view tag, so lines are consumed
      // in pairs.
      String rstr = soIter.next().toString();
      String tstr = soIter.next().toString();
		    
      // Exact match, so "unreserved" is not taken for "reserved".
      if (rstr.equals(RESERVED) || rstr.equals(RESERVED_JP))
      {
        ret.add(tstr);
      }
    }
    return (String[])ret.toArray(new String[0]);
  }

  //
  // Returns the host machine name of the view store of the current view
  //
  @Override
  public String getViewStorageDirHost(String sDir) {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[3];

    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "lsview";
    cmd[2] = "-cview";

    exec(cmd, so, se, new File(sDir));
    if (so.isEmpty()) {
      throw new ClearCaseException(se.toString());
    }

    // The host is the path segment following "/net/"
    String result = (String) so.get(0);
    // The host is the segment after "/net/". Example: "* v1 /net/hostA/views/v1.vws" gives
    // "hostA". A separator must follow the host. A path without "/net/" names no host.
    int start = result.indexOf("/net/");
    if (start < 0)
      return null;
    start += 5;

    return result.substring(start, result.indexOf(File.separator, start));
  }
  
  // Returns true if the file is latest on the branch of the current view.
  @Override
  public boolean isLatest(String sPath) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    // Run "ls sPath"
    String[] cmd = new String[5];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "ls";
    cmd[2] = "-short";
    cmd[3] = "-directory";
    cmd[4] = sPath;

    exec(cmd, so, se, null);
    if (so.isEmpty())
      throw new ClearCaseException(se.toString());

    // The result should be of the form "file.java@@/main/xmain/branch1/0"
    String extname = (String) so.get(0);

    // A checked-out element is compared through its predecessor version.
    if (extname.endsWith(CHECKEDOUT)) {
      // Run command "describe -short -predecessor sPath" to find the pred version
      cmd = new String[5];

      cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
      cmd[1] = "describe";
      cmd[2] = "-short";
      cmd[3] = "-predecessor";
      cmd[4] = sPath;

      exec(cmd, so, null, null);

      // Describe prints the predecessor version, such as "/main/b/3". Appended to the path after
      // "@@" ("/.@@" for a directory), it gives the version compared below.
      String pred = (String) so.get(0);

      if (sPath != null) {
        if (new File(sPath).isDirectory() ) {
          extname = sPath + "/.@@" + pred;
        }
        else {
          extname = sPath + "@@" + pred;
        }
      }

      if (FtDebug.DEBUG) debug.debug("extname " + extname);
    }

    String eltname = extname.substring(0, extname.lastIndexOf(File.separator) );

    // Run "lsvtree -all -nco -nrecurse -short eltname" to get the versions on the branch.
    cmd = new String[7];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "lsvtree";
    cmd[2] = "-all";
    cmd[3] = "-nco";
    cmd[4] = "-nrecurse";
    cmd[5] = "-short";
    cmd[6] = eltname;

    exec(cmd, so, se, null);
    if (so.isEmpty())
      throw new ClearCaseException(se.toString());

    // The last element in the list is taken as the latest on the branch.
    String latest = (String) so.lastElement();

    if (FtDebug.DEBUG) debug.debug("latest element is" + latest );

    // Example: extname "f.java@@/main/b/3" against a last listed "f.java@@/main/b/4" gives false.
    // -nco keeps the checked-out version out of that list.
    return latest.equals(extname);
  }

  // Returns true of the file is different from the latest version on the branch.
  @Override
  public boolean isDifferentFromLatest(String sPath) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    // Run "findmerge sPath -flatest"
    String[] cmd = new String[8];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "findmerge";
    cmd[2] = sPath;
    cmd[3] = "-flatest";
    // The merge log goes to /dev/null; -print only lists candidates and merges nothing.
    cmd[4] = "-log";
    cmd[5] = "/dev/null";
    cmd[6] = "-nc";
    cmd[7] = "-print";

    exec(cmd, so, se, null);

    // Stderr is not checked, so a failed findmerge also reads as "not different".
    if (so.isEmpty())
      // No output means there is nothing to merge.
      return false;

    return true;
  }
  //
  // Returns true if the current view is configured to have
  // two+ branches in the model tree.
  //
  @Override
  public boolean isModelMultiStream(String sPath)
  {
    // Not implemented for Unix.
    return false;
  }

  //
  // Renders a version identifier for a file, appropriate
  // for the current implementation of Configuration Management.
  // This version format should be used whenever the version
  // of a file is required.
  //
  @Override
  public String getVersionIdentifier(String sPath)
  {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[5];

    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "ls";
    cmd[2] = "-directory";
    cmd[3] = "-short";
    cmd[4] = sPath;

    exec(cmd, so, se, null);

    if (so.isEmpty())
      throw new ClearCaseException(se.toString());

    String[] ret = (String[])so.toArray(new String[0]);

    return ret[0];
  }

  // ADD ELEMENT TO CLEARCASE CONTROL (VIA CHECKIN)

  @Override
  public void addElementToClearCase(String sPath, String sComment, String sElementType) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();
    Vector cmdVector = new Vector(8);

    cmdVector.add(getClearCaseHome()+"/bin/" + "cleartool");
    cmdVector.add("mkelem");
    cmdVector.add("-c");
    cmdVector.add(sComment);
    // Non-directory elements are checked in by mkelem itself through -ci. A null type also gets
    // -ci and no -eltype.
    if ( ! "directory".equalsIgnoreCase(sElementType) ) // Anything but directory will have this option by default.
      cmdVector.add("-ci");
    cmdVector.add("-ptime");
    cmdVector.add("-master");
    if ( sElementType != null && sElementType.length() > 0) {
      cmdVector.add("-eltype");
      cmdVector.add(sElementType);
    }
    cmdVector.add(sPath);

    outputcmd( "add", cmdVector );
    String[] cmd = (String[])cmdVector.toArray(new String[0]);

    exec(cmd, so, se, null);
    if (so.isEmpty())
      throw new ClearCaseException(se.toString());

    // A directory gets no -ci, so it is checked in by a separate command. Here any stderr output,
    // not only empty stdout, counts as failure.
    if ( "directory".equalsIgnoreCase(sElementType) ) {
      // Directories are checked in immediately after they are created.
      Vector cmdDirVector = new Vector(4);
      Vector soDir = new Vector();
      Vector seDir = new Vector();

      cmdDirVector.add(getClearCaseHome()+"/bin/" + "cleartool");
      cmdDirVector.add("ci");
      cmdDirVector.add("-nc");
      cmdDirVector.add(sPath);

      outputcmd( "checkin directory", cmdDirVector );
      String[] cmdDir = (String[])cmdDirVector.toArray(new String[0]);

      exec(cmdDir, soDir, seDir, null);

      if ( soDir.isEmpty() || !seDir.isEmpty() )
        throw new ClearCaseException(seDir.toString());
    }

    String result = "";
    for (Iterator soIter = so.iterator(); soIter.hasNext(); )
      result = result + soIter.next().toString() + "\n";
  }
  //
  // Builds a trace of the command; the trace is not written anywhere.
  //
  protected void outputcmd (String sCmd, Vector cmdVector )
  {
    String cmdout = "";
    for (Iterator cmdIter = cmdVector.iterator(); cmdIter.hasNext(); )
      cmdout = cmdout + cmdIter.next().toString() + "\n";
  }

  // Register Robot Types
  @Override
  public void registerTypes(String sPath) throws ClearCaseException
  {
    File path = new File(sPath);
    if (!path.isDirectory())
      path = path.getParentFile();

    Vector so = new Vector();
    String[] cmd = new String[4];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "lstype";
    cmd[2] = "-kind";
    cmd[3] = "eltype";

    // Run in the path's directory so the listed types are those visible from there.
    exec(cmd, so, null, path);

    // cmd[5] (manager) and cmd[8] (type name) are set per type below
    cmd = new String[9];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "mkeltype";
    cmd[2] = "-supertype";
    cmd[3] = "binary_delta_file";
    cmd[4] = "-manager";
    cmd[6] = "-c";
    cmd[7] = "Rational Robot J Type";

    String typeList = so.toString();

    // The type names are searched with their quotes, so a type such as "rftmapx" does not count as
    // "rftmap".
    if (typeList.indexOf("\"rftmap\"") == -1)
    {
      cmd[5] = "_rftmap";
      cmd[8] = "rftmap";
      exec(cmd, null, null, path);
    }

    if (typeList.indexOf("\"rftvp\"") == -1)
    {
      cmd[5] = "_rftvp";
      cmd[8] = "rftvp";
      exec(cmd, null, null, path);
    }

    if (typeList.indexOf("\"rftdef\"") == -1)
    {
      cmd[5] = "_rftdef";
      cmd[8] = "rftdef";
      exec(cmd, null, null, path);
    }
  }
  //
  //  Update the view, with the log sent to /dev/null.
  //
  @Override
  public void update(String sPath) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[5];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "update";
    cmd[2] = "-log";
    cmd[3] = "/dev/null";
    cmd[4] = sPath;

    exec(cmd, so, se, null);


    if (so.isEmpty()) {
      debug.warning("udpate failed" + sPath + se.toString());
      throw new ClearCaseException(se.toString());
    }
    else {
      String result = "";
      for (Iterator soIter = so.iterator(); soIter.hasNext(); )
        result = result + soIter.next().toString() + "\n";
    }
  }
  //
  //  Graphical diff against the predecessor version.
  //
  @Override
  public void diff(String sPath) throws ClearCaseException
  {
    String[] cmd = new String[5];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "diff";
    cmd[2] = "-g";
    cmd[3] = "-pred";
    cmd[4] = sPath;

    exec(cmd, null, null, null);
  }
  //
  //  Graphical diff of the history versions matching the given dates.
  //
  @Override
  public void historyDiff(String sPath, String[] sEventType, String[] sDate) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();
    Vector cmdVector = new Vector(5);

    cmdVector.add(getClearCaseHome()+"/bin/" + "cleartool");
    cmdVector.add("diff");
    cmdVector.add("-g");


    String[] cmd = new String[5];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "lshi";
    cmd[2] = "-fmt";
    // Two lines per entry, numeric date then version name, consumed in pairs below.
    cmd[3] = "%Nd\n%n\n";
    cmd[4] = sPath;

    exec(cmd, so, se, null);

    if (so.isEmpty())
      throw new ClearCaseException(se.toString());

    // For each requested date, the first history entry whose converted date matches is appended.
    // Dates with no match add nothing, and names keep the order of sDate.
    for (int ix = 0; ix < sDate.length; ix++) {
      for (Iterator soIter = so.iterator(); soIter.hasNext(); ) {
        String numericDate = soIter.next().toString();
        String date = convertNumericDate(numericDate);
        String name = soIter.next().toString();

        if (sDate[ix].equals(date)) {
          cmdVector.add(name);
          break;
        }
      }

    }



    cmd = (String[])cmdVector.toArray(new String[0]);

    exec(cmd, null, null, null);
  }
  //
  // Returns true if the current replica is master of the element's branch.
  //

  @Override
  public boolean isMasterOfBranch(String sPath) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    // Run "ls sPath"
    // The result should be of the form "file.java@@/main/xmain/branch1/0"
    String[] cmd = new String[4];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "ls";
    cmd[2] = "-directory";
    cmd[3] = sPath;
    exec(cmd, so, se, null);

    if (so.isEmpty())
      throw new ClearCaseException(se.toString());

    String lsresult = (String)so.get(0);

    // The search starts after the path length, so spaces inside the path itself are skipped. With
    // no space in the line, the element is taken to be mastered here.
    int nPosSpace = lsresult.indexOf(" ", sPath.length());
    if (nPosSpace == -1)
      return true;

    String objname = lsresult.substring(0,nPosSpace);

    // Dropping the last segment turns a version name into its branch. Example: "f.java@@/main/b/3"
    // gives "f.java@@/main/b".
    String eltname = objname.substring(0, objname.lastIndexOf(File.separator));

    // Get the VOB name and replica name of the master for this element
    cmd = new String[5];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "describe";
    cmd[2] = "-fmt";
    cmd[3] = "%[master]p\n";
    cmd[4] = eltname;

    exec(cmd, so, se, null);

    if (so.isEmpty()) {
      throw new ClearCaseException(se.toString());
    }

    String masterReplica = (String)so.get(0);

    // The master output has the form replica@vob. Example: "siteA@/vobs/proj" gives replica
    // "siteA" and VOB "/vobs/proj". An '@' at index 0 or none at all ends in the exception below.
    int nAtIndex = masterReplica.indexOf("@",0);
    if (nAtIndex > 0) {

      String masterReplicaName = masterReplica.substring(0,nAtIndex);
      String vobName = masterReplica.substring(nAtIndex+1,masterReplica.length());

      if (FtDebug.DEBUG) {
        debug.debug("Got masterReplicaName as " + masterReplicaName);
        debug.debug("Got vobName as " + vobName);
      }


      // Get the replica name of the current VOB replica

      cmd = new String[5];
      cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
      cmd[1] = "describe";
      cmd[2] = "-fmt";
      cmd[3] = "%[replica_name]p\n";
      cmd[4] = "vob:" + vobName;

      exec(cmd, so, se, null);

      if (so.isEmpty()) {
        throw new ClearCaseException(se.toString());
      }
      String currentReplicaName = (String)so.get(0);
      debug.debug ( "Current replica name is " + currentReplicaName );

      // Both names are trimmed before comparing, so surrounding whitespace does not matter.
      if (currentReplicaName.trim().equals(masterReplicaName.trim())) {
        if (FtDebug.DEBUG) debug.debug("Returning true out of isMasterOfBranch ");
        return true;
      }
      if (FtDebug.DEBUG) debug.debug("Returning false out of isMasterOfBranch ");
      return false;
    }
    // No '@' in the master replica output
    throw new ClearCaseException();
  }
  //
  // Request the branch from the remote master replica.
  //

  @Override
  public void requestMastership(String sPath) throws ClearCaseException
  {
    // Here the passed in sPath is the checked out file's path, lets get its directory to pass to the request.
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[4];

    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "describe";
    cmd[2] = "-short";
    cmd[3] = sPath;

    exec(cmd, so, null, null);

    // Describe -short gives the version's extended name. Cutting at the last '/' or '\\' leaves
    // the branch, which is what reqmaster is given.
    sPath = (String)so.get(0);

    int nIndex = sPath.lastIndexOf("/");
    if (nIndex == -1)
    {
      if ((nIndex = sPath.lastIndexOf("\\")) == -1) {
        throw new ClearCaseException( "ClearCase was unable to Request Mastership." );
      }
    }

    sPath = sPath.substring(0,nIndex);

    cmd = new String[3];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "reqmaster";
    cmd[2] = sPath;

    exec(cmd, so, se, null);

    if (so.isEmpty()) {
      throw new ClearCaseException(se.toString());
    }
  }
  //
  // Check out the element unreserved, without mastership.
  //

  @Override
  public void checkoutNonMastered(String sPath, String sComment) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();
    Vector cmdVector = new Vector(6);

    cmdVector.add(getClearCaseHome()+"/bin/" + "cleartool");
    cmdVector.add("co");
    if (sComment != null && sComment.length() > 0) {
      cmdVector.add("-c");
      cmdVector.add(sComment);
    }
    else
      cmdVector.add("-nc");

    // Unreserved and without mastership, so a replica that does not master the branch can still
    // check out.
    cmdVector.add("-unreserved");
    cmdVector.add("-nmaster");
    cmdVector.add(sPath);

    String[] cmd = (String[])cmdVector.toArray(new String[0]);

    exec(cmd, so, se, null);

    if (so.isEmpty()) {
      throw new ClearCaseException(se.toString());
    }
  }

  // Returns true if the file is hijacked in the view.
  public boolean isHijacked(String path) {
    // getState sets the hijacked flag only for an existing path, so a missing path is never
    // reported hijacked.
    ClearCaseState state = new ClearCaseState(getState(path));
    if (state.isHijacked()) return true;
    return false;
  }
  //
  //  Renames in the filesystem using "mv".
  //
  @Override
  public boolean renameFileSystem(String sOldName, String sNewName)
  {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[3];
    cmd[0] = "mv";
    cmd[1] = sOldName;
    cmd[2] = sNewName;

    int ret = exec(cmd, so, se, null);

    // Judged by exit code, since mv prints nothing on success.
    if (ret != 0) {
      return false;
    }
    else
    {
      String result = "";
      for (Iterator soIter = so.iterator(); soIter.hasNext(); )
        result = result + soIter.next().toString() + "\n";
      return true;
    }
  }
  //
  // Rename the element.
  //

  @Override
  public void rename(String sOldName, String sNewName) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[5];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "mv";
    cmd[2] = "-nc";
    cmd[3] = sOldName;
    cmd[4] = sNewName;

    exec(cmd, so, se, null);

    if (so.isEmpty()) {
      throw new ClearCaseException(se.toString());
    }
  }
  //
  // Check to see if the version in the view is different from its predecessor
  //

  @Override
  public boolean isVersionDifferent(String sPath) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[4];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "diff";
    cmd[2] = "-pred";
    cmd[3] = sPath;

    exec(cmd, so, se, null);

    if (so.isEmpty()) {
      throw new ClearCaseException(se.toString());
    }
    else
    {
      String result = (String) so.get(0);
      if (result.indexOf(FILES_ARE_IDENTICAL) == 0)
        return false;
    }
    return true;


  }
  //
  // Check in the element.
  //

  @Override
  public void checkin(String sPath, String sComment) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();
    Vector cmdVector = new Vector(5);
    int ret = 0;

    cmdVector.add(getClearCaseHome()+"/bin/" + "cleartool");
    cmdVector.add("ci");
    if (sComment != null && sComment.length() > 0) {
      cmdVector.add("-c");
      cmdVector.add(sComment);
    }
    else
      cmdVector.add("-nc");

    cmdVector.add("-identical"); // Check in even if identical to the predecessor
    cmdVector.add("-ptime");
    cmdVector.add(sPath);

    String[] cmd = (String[])cmdVector.toArray(new String[0]);

    outputcmd( "checkin", cmdVector );

    ret = exec(cmd, so, se, null);

    // Stricter than the other commands: a non-zero exit, empty stdout or any stderr all count as
    // failure.
    if (ret != 0 || so.isEmpty() || !se.isEmpty()) {
      throw new ClearCaseException(se.toString());
    }
    else
    {
      String result = "";
      for (Iterator soIter = so.iterator(); soIter.hasNext(); )
        result = result + soIter.next().toString() + "\n";
    }
  }
  //
  // Returns true if the directory is in a ClearCase view.
  //

  @Override
  public boolean isDirInView(String sDir)
  {
    Vector so = new Vector();

    String[] cmd = new String[4];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "lsview";
    cmd[2] = "-short";
    cmd[3] = "-cview";

    exec(cmd, so, null, new File(sDir));

    // A directory that cannot be used as the working directory leaves "so" empty, so the answer is
    // false.
    if (so.isEmpty())
      return false;

    return true;
  }
  //
  // Reserve the element
  //

  @Override
  public void reserveCheckout(String sPath) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[3];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "reserve";
    cmd[2] = sPath;

    exec(cmd, so, se, null);

    if (so.isEmpty())
      throw new ClearCaseException(se.toString());
  }

  //
  // Unreserve the element
  //

  @Override
  public void unreserveCheckout(String sPath) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[3];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "unreserve";
    cmd[2] = sPath;

    exec(cmd, so, se, null);

    if (so.isEmpty()) {
      throw new ClearCaseException(se.toString());
    }
  }
  //
  // Returns true if the current view is a dynamic view.
  //
  @Override
  public boolean isDynamicView(String sPath) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    // The ClearCase lsview command always returns information about the current view.
    // You must provide a file or directory in the current view only. It must be real.

    // Run cleartool "lsview -long -cview" in the path's directory
    String[] cmd = new String[4];
    File path = new File(sPath);
    // lsview uses the working directory, so a file path is replaced by its directory.
    if (!path.isDirectory())
      path = path.getParentFile();

    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "lsview";
    cmd[2] = "-long";
    cmd[3] = "-cview";

    exec(cmd, so, se, path);

    // Not in a view at all also gives false.
    if (so.isEmpty())
      return false;

    // Now to look for whether the view is snapshot or dynamic
    for (Iterator soIter = so.iterator(); soIter.hasNext(); ) {
      String nextLine = soIter.next().toString();
      // Only an exact snapshot attribute line marks a snapshot view; otherwise the view counts as
      // dynamic.
      if ( nextLine.equals(VIEW_ATTRIBUTES_SNAPSHOT) )
        return false; // Snapshot view type.
    }

    return true;
  }

  @Override
  public void rmname(String sPath) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[4];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "rmname";
    cmd[2] = "-force";
    cmd[3] = sPath;

    exec(cmd, so, se, null);

    if (so.isEmpty())
    {
      throw new ClearCaseException(se.toString());
    }
  }

  //
  // Uncheckout the element.
  //

  @Override
  public void uncheckout(String sPath) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[4];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "unco";
    // -rm removes the checked-out copy instead of keeping it.
    cmd[2] = "-rm";
    cmd[3] = sPath;

    exec(cmd, so, se, null);

    if (so.isEmpty())
    {
      throw new ClearCaseException(se.toString());
    }
    else
    {
      String result = "";
      for (Iterator soIter = so.iterator(); soIter.hasNext(); )
        result = result + soIter.next().toString() + "\n";
    }
  }

  // findmerge
  @Override
  public void merge(String sPath, boolean bDirectory, boolean bGraphicTypeManager) throws ClearCaseException
  {
    Vector so = new Vector();
    Vector se = new Vector();
    String[] cmd = new String[9];

    // Directories merge without the graphical tool and with -abort; files use -gmerge. Both merge
    // from the latest version.
    if (bDirectory)
    {
      cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
      cmd[1] = "findmerge";
      cmd[2] = sPath;
      cmd[3] = "-flatest";
      cmd[4] = "-log";
      cmd[5] = "/dev/null";
      cmd[6] = "-nc";
      cmd[7] = "-merge";
      cmd[8] = "-abort";
    }
    else
    {
      cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
      cmd[1] = "findmerge";
      cmd[2] = sPath;
      cmd[3] = "-flatest";
      cmd[4] = "-log";
      cmd[5] = "/dev/null";
      cmd[6] = "-nc";
      cmd[7] = "-merge";
      cmd[8] = "-gmerge";
    }

    exec(cmd, so, se, null);

    if (so.isEmpty())
    {
      throw new ClearCaseException(se.toString());
    }
    else
    {
      String result = "";
      for (Iterator soIter = so.iterator(); soIter.hasNext(); )
        result = result + soIter.next().toString() + "\n";
    }
  }

    /**
     * Fixed positions: the input needs at least 15 characters, and index 8, the '.', is skipped.
     */
    private String convertNumericDate(String numericDate) {
    // numericDateString should be: 20020729.132140
    // converted to: 2002-07-29 13:21:40
    return numericDate.substring(0,4) + "-" +
                  numericDate.substring(4,6) + "-" +
                  numericDate.substring(6,8) + " " +
                  numericDate.substring(9,11) + ":" +
                  numericDate.substring(11,13) + ":" +
                  numericDate.substring(13,15);
	}

	/**
	 * Marks the end of each history record, because a comment may span several lines and records
	 * cannot be split by line count.
	 */
	private static final String ccRecordDelimiter = "_END_OF_ROBOTJ_RECORD_";

	// Find details of the element's revision history
	@Override
	public HistoryElement[] findHistory(String sPath) {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[5];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "lshi";
    cmd[2] = "-fmt";
    // Five fields per record, four single-line fields and then the comment, followed directly by
    // the delimiter. An empty comment yields a line equal to the delimiter, giving a comment of
    // "".
    cmd[3] = "%e\n%u\n%n\n%Nd\n" + "%c" + ccRecordDelimiter + "\n";
    cmd[4] = sPath;

    exec(cmd, so, se, null);

    if (so.isEmpty()) {
      throw new ClearCaseException(se.toString());
    }

    Iterator soIter = so.iterator();

    Vector historyVector = new Vector(so.size() / 6);

    int ix = 0;

    while( soIter.hasNext() ) {
      String event = soIter.next().toString();   // -fmt %e
      String name = soIter.next().toString();    // -fmt %u
      String path = soIter.next().toString();    // -fmt %n
      String numericDate = soIter.next().toString();   // -fmt %Nd
      // Convert the numericDate, which comes out YYYYMMDD.HHMMSS into YYYY-MM-DD HH:MM:SS
      String date = convertNumericDate(numericDate);

      String comment = "";
      boolean firstLine = true;
      String commentLine;
      // Reads comment lines until the delimiter line. Lines after the first are joined with "\n".
      while( true ) {
        commentLine = soIter.next().toString();    // -fmt %c
        if ( commentLine.equals(ccRecordDelimiter)) {
          break;
        }

        if (firstLine) {
          comment += commentLine;
          firstLine = false;
        }
        else {
          comment += ("\n" + commentLine);
        }
      }
      // ix numbers the records from 0 in the order lshi prints them.
      historyVector.add(new HistoryElement(event, comment, name, path, date, ix));
      ++ix;
    }

    return (HistoryElement[])historyVector.toArray(new HistoryElement[0]);
  }

  //
  // Lists the current view's checkouts under the path, or null if there are none.
  //
  @Override
  public String[] findCheckouts(String sPath)
  {
    Vector so = new Vector();

    String[] cmd = new String[7];

    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "lsco";
    cmd[2] = "-recurse";
    cmd[3] = "-cview";
    // One element name per line
    cmd[4] = "-fmt";
    cmd[5] = "%n\n";
    cmd[6] = sPath;

    exec( cmd, so, null, null );

    if (!so.isEmpty()) {
      return (String[])so.toArray(new String[0]);
    }
    // Returns null rather than an empty array when there are no checkouts.
    return null;
  }
  //
  // Force the element type of the element.
  //

  @Override
  public void setTypeIfNecessary( String sPath, String sType )
  {
    Vector so = new Vector();
    Vector se = new Vector();

    String[] cmd = new String[5];
    cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
    cmd[1] = "chtype";
    cmd[2] = "-force";
    cmd[3] = sType;
    cmd[4] = sPath;
    // Runs chtype every time with -force; the output is collected but never examined.
    exec(cmd, so, se, null);
  }

  //
  // Returns true if the command line version of ClearCase is installed.
  //
  public static boolean isClearCaseInstalled() {
    // True only when getClearCaseHome finds a home.
    if (getClearCaseHome() != null)
      return true;

    return false;
  }
  //
  // Get the clearcase command line home directory on Unix
  //
  public static String getClearCaseHome() {
    if ( ccHome == null ) {
      // Lookup order: CLEARCASEHOME, then ATRIAHOME, then two fixed install directories. An
      // environment value is accepted at once only if it names an existing directory.
      if ( OperatingSystem.isWindows() )
        ccHome = ClearCaseAPI.getClearCasePath();
      else {
        ccHome = OperatingSystem.getenv("CLEARCASEHOME");
        if ( ccHome != null ) {
          File testDir = new File(ccHome);
          if (testDir.exists() && testDir.isDirectory()) {
            return ccHome;
          }
        }

        ccHome = OperatingSystem.getenv("ATRIAHOME");

        if (ccHome != null ) {
          File testDir = new File(ccHome);
          if (testDir.exists() && testDir.isDirectory() ) {
            return ccHome;
          }
        }
        ccHome = null;
        File testDir = new File("/opt/rational/clearcase");
        if (testDir.exists() && testDir.isDirectory()) {
          ccHome = "/opt/rational/clearcase";
          return ccHome;
        }

        testDir = new File("/usr/atria");
        if (testDir.exists() && testDir.isDirectory()) {
          ccHome = "/usr/atria";
        }
      }
    }
    return ccHome;
  }

  //
  // Execute the command and collect its output, or treat it as fire and forget (so and se may be null).
  //

  private int exec(String[] cmdArray, Vector so, Vector se, File dir)
  {
    // Returns the exit code. Most callers judge success by whether stdout came back empty instead.
    // If the process cannot be started, -1 is returned and the reason is added to se.
    int result = 0;
    try {
      // Each array entry reaches the program as one argument, with no shell in between, so paths
      // with spaces need no quoting. A null dir runs the command in this process's working
      // directory.
      Process proc = Runtime.getRuntime().exec(cmdArray, null, dir);

      if (so != null) {
        BufferedReader stdout = new BufferedReader(new InputStreamReader(proc.getInputStream()));

        String outline;

        // Cleared before filling, so one vector can be passed to several calls in a row and holds
        // only the last command's lines. isLatest and isMasterOfBranch reuse "so" this way.
        so.clear();

        while ((outline = stdout.readLine()) != null) {
          if (FtDebug.DEBUG)
            debug.debug("CCUnix : exec : Adding stdout :" + outline);
          so.add(outline);
        }
      }
      if (se != null) {
        BufferedReader stderr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

        String errline;

        se.clear();

        while ((errline = stderr.readLine()) != null) {
          if (FtDebug.DEBUG)
            debug.debug("CCUnix : exec : Adding stderr :" + errline);
          se.add(errline);
        }
      }
      result = proc.waitFor();
    } catch (java.io.IOException e) {
      result = -1;
      if (se != null)
        se.add(e.toString());
    }
    catch (java.lang.InterruptedException e) {
      debug.error("Caught InterruptedException while executing : "+cmdArray.toString());
    }
    return result;
  }
  //
  // Use this to detect whether a path is under the control of a configuration management system.
  //
  @Override
  public boolean isFileUnderCM(String sPath)
  {
    boolean bExists = true;

    if (sPath == null) {
      return false;
    }

    File fileExisting = new File(sPath);

    if (!fileExisting.exists()) {
      // Non-existent object - find existing parent, if any...
      fileExisting = findExistingFile(fileExisting.getParent());
      if (fileExisting == null) {
        // Completely unknown to clearcase...
        return false;
      }

      // Note that the existing file is NOT the original one...
      bExists = false;
    }

    // Passes true, so only the path itself is queried, unlike getState, which falls back to
    // parents.
    Vector so = getStatusOfFileInView(fileExisting.getAbsolutePath(), true);

    if (so == null) {
      return false;
    }

    if (bExists) {
      String fulloutput = (String)so.get(0);

      if (fulloutput.startsWith(VIEW_PRIVATE_OBJECT) || fulloutput.startsWith(VIEW_PRIVATE_OBJECT_JP))
        return false;
      else
        return true;
    }
    else{
      // The path does not exist; ask ClearCase about the name itself.
      Vector soCC = new Vector();

      String[] cmd = new String[5];

      cmd[0] = getClearCaseHome()+"/bin/" + "cleartool";
      cmd[1] = "ls";
      cmd[2] = "-long";
      cmd[3] = "-directory";
      cmd[4] = sPath;

      exec(cmd, soCC, null, null);

      if (soCC.isEmpty())
        return false;
      else
        return true;

    }
  }

  // Check out
  @Override
  public void checkout(String sPath,
                       String sComment,
                       boolean bUseHijack,
                       boolean bReserved,
                       boolean bCheckoutDefaultVersion,
                       boolean bPreserveTime) throws ClearCaseException {
    FileEx file = new FileEx(sPath);
    FileEx backup = file.makeNewKeepFile();

    boolean bHijacked = false;
    boolean exceptionInFinally = false;
    String sMessage = null;

    // A hijacked file is moved out of the way before checkout and restored afterwards.
    try {
      // Only done when asked; without bUseHijack a hijacked file is left where it is during
      // checkout.
      if (bUseHijack && isHijacked(sPath)) {
        bHijacked = true;
        // Save a backup of the hijacked file
        file.renameTo(backup);
      }

      Vector so = new Vector();
      Vector se = new Vector();
      Vector cmdVector = new Vector(6);

      cmdVector.add(getClearCaseHome()+"/bin/" + "cleartool");
      cmdVector.add("co");
      if (sComment != null && sComment.length() > 0) {
        cmdVector.add("-c");
        cmdVector.add(sComment);
      }
      else
        cmdVector.add("-nc");

      if (bReserved)
        cmdVector.add("-reserved");
      else
        cmdVector.add("-unreserved");

      if (bPreserveTime)
        cmdVector.add("-ptime");
      cmdVector.add(sPath);

      String[] cmd = (String[])cmdVector.toArray(new String[0]);

      outputcmd( "checkout", cmdVector );


      exec(cmd, so, se, null);

      if (so.isEmpty()) {
        throw new ClearCaseException(se.toString());
      }
      else
      {
        String result = "";
        for (Iterator soIter = so.iterator(); soIter.hasNext(); )
          result = result + soIter.next().toString() + "\n";
      }
    } finally {
      // The checkout runs with the hijacked file moved aside, and the copy back happens in
      // finally. That way the hijacked contents return even when checkout throws.
      if (bHijacked) {
        try {
          // Then copy it back in place over the version that was just checked out...
          backup.copyTo(file);
          backup.delete();
        } catch (IOException e) {
          sMessage = "Error during checkout" + e.toString();
          exceptionInFinally = true;
        }
      }
    }

    // A copy-back failure is reported only when the checkout itself succeeded. If checkout threw,
    // that exception propagates and this line is never reached.
    if (exceptionInFinally) {
      throw new ClearCaseException(sMessage);
    }
  }
}
