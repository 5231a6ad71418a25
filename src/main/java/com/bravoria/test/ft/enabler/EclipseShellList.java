package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.util.Vector;

/**
 * Ordered list of EclipseShell entries. appendEclipseShell keeps it free of entries that are equal
 * by equals(). addEclipseShell instead rejects entries whose name or expanded path matches an
 * existing one, ignoring case.
 */
public class EclipseShellList  {
	private FtDebug debug = new FtDebug("rational_ft");
	private Vector myEclipseShells = new Vector();

	public EclipseShellList() {
	}

	public int length() {
		return myEclipseShells.size();
	}
	
	/*
	 * Returns a reference to the Vector of EclipseShells.  This
	 * allows the client program to make changes directly to the
	 * Vector.
	 */
	public Vector getEclipseShells() {
		// This is the live Vector, not a copy. Elements added through it skip the duplicate check
		// and setName.
		return myEclipseShells;
	}

	/*
	 * Given an array of path names for eclipse shells, add them to this list.
	 * If any elements of the array represent an invalid eclipse shell then
	 * ignore them.
	 */
	public void setDirs(String[] list) {
		// A null array throws NullPointerException. Paths that fail looksLikeEclipseShell are
		// dropped without notice.
		for (int i = 0; i < list.length; i++) {
			File f = new File(list[i]);
			if (EclipseShell.looksLikeEclipseShell(f)) {
				EclipseShell es = new EclipseShell();
				es.setDir(f);
				appendEclipseShell(es);
			}
		}
	}
	
	/*
	 * Given an array of File objects representing eclipse shells, add them to this list.
	 * Ignores the File objects that aren't valid eclipse shell directories.
	 */
	public void setDirs(File[] list) {

		for (int i = 0; i < list.length; i++) {
			if (EclipseShell.looksLikeEclipseShell(list[i])) {
				EclipseShell es = new EclipseShell();
				es.setDir(list[i]);
				appendEclipseShell(es);
			}
		}
	}

	/*
	 * Takes an eslist and appends its entries to this object.
	 * It ignores duplicate entries.
	 */
	public int append(EclipseShellList eslist) {
		// Only the result of the last append is kept. The return value describes the last shell of
		// eslist, or -1 if eslist is empty.
		int n = eslist.myEclipseShells.size();
		int dupIndex = -1;

		for (int i = 0; i < n; i++) {
			EclipseShell es = (EclipseShell) eslist.myEclipseShells.elementAt(i);  
			dupIndex = appendEclipseShell(es);
		}
		
		return dupIndex;
	}
	
	/*
	 * Adds the given eclipse shell object to this list.
	 * It won't add a duplicate.
	 * @return the index of the duplicate eclipse shell, or the index
	 * of the newly added eclipse shell if no duplicate was found.
	 */
	public int appendEclipseShell(EclipseShell es) {
		int i, m;
		int dupIndex;

		m = myEclipseShells.size();
		// Starting at m, the index a new element will get, lets one value mean both "no duplicate"
		// and "new position". For example, with 3 shells and no match, it returns 3, which is
		// where es now sits.
		dupIndex = m;
		// The loop does not stop at a match, so the last equal entry's index wins.
		for (i = 0; i < m; i++) {
			EclipseShell oldEclipseShell = (EclipseShell) myEclipseShells.elementAt(i);
			if (oldEclipseShell.equals(es)) {
				dupIndex = i;
			}
		}
		
		// If we didn't find a duplicate eclipse shell then add it to the list.
		if (dupIndex == m) {
			myEclipseShells.addElement(es);
			// Runs only for a newly added shell, after it is already in this list.
			es.setName(this);
		}

		return dupIndex;
	}

	/*
	 * Takes a eclipseshell object ands adds it to the list if the
	 * EclipseShell doesn't clash with existing entries.
	 */
	public void addEclipseShell(EclipseShell es) {
		// A null name throws in getEclipseShell, since the lookup calls name.equalsIgnoreCase.
		String name = es.getName();
		String path = es.getExpandedPath();
		EclipseShell existingByName = getEclipseShell(name);
		EclipseShell existingByPath = path != null ? getEclipseShellByPath(path) : null;

		// A name clash is only reported in debug builds. A path clash is skipped without any
		// report. Neither case adds the shell.
		if (existingByName != null) {
			if (FtDebug.DEBUG) {
				String msg = Message.fmt("eslist.dupname", existingByName.getName());
				debug.error(msg);
			}
		} else if (existingByPath == null) {
			String s = es.getExpandedPath();
			if (s != null) {
				File f = new File(s);
				// Unlike appendEclipseShell, this path never calls setName.
				if (EclipseShell.looksLikeEclipseShell(f)) myEclipseShells.addElement(es);
			}
		}
	}

	/*
	 * Removes a eclipse shell from the list.
	 */
	public void remove(int index) {
		myEclipseShells.removeElementAt(index);
	}

	/*
	 * Removes a group of eclipse shells.
	 */
	public void remove(int[] index) {
		// The indices refer to positions before any removal, and the caller's array is modified.
		// For example, removing {1,3} from 5 shells removes 1, then index 3 becomes 2, which is
		// the original fourth shell.
		for (int i = 0; i < index.length; i++) {
			myEclipseShells.removeElementAt(index[i]);

			// The eclipse shell at index[i] has been removed, so we
			// decrement any indices in the array that are greater
			// than index[i].
			for (int j = i + 1; j < index.length; j++) {
				// Equal indices are not shifted, so a duplicate index removes a second, different
				// shell.
				if (index[j] > index[i])
					index[j]--;
			}
		}
	}

	/*
	 * Return the named eclipse shell in our list of shells.
	 */
	public EclipseShell getEclipseShell(String name) {
		Vector shells = getEclipseShells();
		int length = shells.size();

		for (int i = 0; i < length; i++) {
			EclipseShell es = (EclipseShell) shells.elementAt(i);
			// Names match ignoring case. The first match is returned.
			if (name.equalsIgnoreCase(es.getName()))
				return es;
		}

		return null;
	}

	/*
	 * Return the eclipse shell by path in our list of shells.
	 */
	public EclipseShell getEclipseShellByPath(String path) {
		Vector shells = getEclipseShells();
		int length = shells.size();

		for (int i = 0; i < length; i++) {
			EclipseShell es = (EclipseShell) shells.elementAt(i);
			String expanded_path = es.getExpandedPath();
			if (path.equalsIgnoreCase(expanded_path))
				return es;
		}

		return null;
	}	
	
	/*
	 * Get the ith eclipse shell in the list.  If the index is invalid then null is returned.
	 */
	public EclipseShell getEclipseShell(int i) {
		// An out-of-range index gives null instead of an exception.
		if (i >= 0 && i < myEclipseShells.size())
			return (EclipseShell) myEclipseShells.elementAt(i);
		else
			return null;
	}	
	
	/*
	 * Causes all eclipse shells in the list to be enabled.
	 */
	public void enable() {
		int n = myEclipseShells.size();
		for (int i = 0; i < n; i++) {
			EclipseShell es = (EclipseShell) myEclipseShells.elementAt(i);
			es.enable();
		}
	}
	
	/*
	 * Causes selected eclipse shells in the list to be enabled.
	 * @param sel An array of integers representing the indices of
	 * the items to be enabled.
	 */
	public void enable(int[] sel) {
		int n = myEclipseShells.size();
		for (int i = 0; i < n; i++) {
			// Indices in sel beyond the list are ignored. Each check is a linear scan of sel.
			if (isIn(i, sel)) {
				EclipseShell es = (EclipseShell) myEclipseShells.elementAt(i);
				es.enable();
			}
		}
	}

	/*
	 * Causes all the eclipse shells in the list to be disabled.
	 */
	public void disable() {
		int n = myEclipseShells.size();
		for (int i = 0; i < n; i++) {
			EclipseShell es = (EclipseShell) myEclipseShells.elementAt(i);
			es.disable();
		}
	}

	/*
	 * Causes the selected eclipse shells in the list to be disabled.
	 * @param sel An array of integers representing the indices of
	 * the items to be disabled.
	 */
	public void disable(int[] sel) {
		int n = myEclipseShells.size();
		for (int i = 0; i < n; i++) {
			if (isIn(i, sel)) {
				EclipseShell es = (EclipseShell) myEclipseShells.elementAt(i);
				es.disable();
			}
		}
	}
	
	/*
	 * Check if enabling is needed in one of the selected elements.
	 */
	public boolean anyNeedEnabling (int[] sel) {
		int n = myEclipseShells.size();
		for (int i = 0; i < n; i++) {
			if (isIn(i, sel)) {
				EclipseShell es = (EclipseShell) myEclipseShells.elementAt(i);
				if (!es.isEnabled()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isGefEnablingNeeded(int [] sel) {
		int n = myEclipseShells.size();
		for (int i = 0; i < n; i++) {
			if (isIn(i, sel)) {
				EclipseShell es = (EclipseShell) myEclipseShells.elementAt(i);
				if (!es.isgefEnabled()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * Check if any of the selected items are enabled.
	 */
	public boolean anyEnabled(int[] sel) {
		int n = myEclipseShells.size();
		for (int i = 0; i < n; i++) {
			if (isIn(i, sel)) {
				EclipseShell es = (EclipseShell) myEclipseShells.elementAt(i);
				if (es.isEnabled())
					return true;
			}
		}
		
		return false;
	}	

	/*
	 * Returns the names of the eclipse shells, marking the enabled ones.
	 */
	public String[] getDirList() {
		String[] dirlist;
		
		int n = myEclipseShells.size();
		// Entries line up with list indices, so positions chosen from this array can be passed to
		// enable(int[]) and the related methods.
		dirlist = new String[n]; 
		for (int i = 0; i < n; i++) {
			EclipseShell es = (EclipseShell) myEclipseShells.elementAt(i);
			if (es.isEnabled())
				dirlist[i] = es.getName() +
							" " + Message.fmt("enabler.enabled");
			else
				dirlist[i] = es.getName();
		}

		return dirlist;
	}	
	
	private boolean isIn(int n, int [] sel) {
		for (int i = 0; i < sel.length; i++) {
			if (sel[i] == n) return true;
		}
		
		return false;
	}

	private final static String newline = System.getProperty("line.separator");
	
	public String toString() {
		StringBuffer buf = new StringBuffer("EclipseShellList" + newline);
		Vector shells = getEclipseShells();
		if (shells != null) {
			for (int i = 0; i < shells.size(); i++) {
				EclipseShell es = (EclipseShell) shells.elementAt(i);
				if (es == null) {
					buf.append("  <null>");
				} else {
					buf.append("  ");
					buf.append(es.toString());
				}
				buf.append(newline);
			}
		} else {
			buf.append("  <null>");
			buf.append(newline);
		}
		return buf.toString();
	}	
}
