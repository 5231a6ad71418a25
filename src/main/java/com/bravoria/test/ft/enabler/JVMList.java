package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.util.Vector;

/**
 * A list for keeping track of JVM entries.
 *
 */
public class JVMList {
    
    /* Debug output */
    private FtDebug debug = new FtDebug("rational_ft");
    
    /* The Vector of JVM objects being maintained */
    private Vector myJVMs = new Vector();
    
    /**
     * Return the number of JVM entries in this JVM list
     */
    public int length() {
        return myJVMs.size();
    }
    
    /**
     * Return a Vector of JVM objects
     */
    public Vector getJVMs() {
        // Returns the live Vector, not a copy, so anything a caller adds or removes changes this
        // list directly.
        return myJVMs;
    }
    
    /**
     * Create JVM objects for each of the given paths and add the new objects
     * to the list of JVMs maintained by this class
     * @param list String array of paths
     */
    public void setDirs(String list[]) {
        // A null array throws. Paths that do not exist are skipped before validation. appendJVM
        // drops duplicates.
        for (int i = 0; i < list.length; i++) {
            File f = new File(list[i]);
            if (f.exists()) {
                // validateFile may hand back a different File than it was given. A null result
                // means the path is rejected and no entry is made.
                f = JVM.validateFile(f);
                if (f == null) {
                } 
                else {
                    JVM jvm = new JVM();
                    jvm.setDir(f);
                    appendJVM(jvm);
                }
            }
        }
    }
    
    /**
     * Create JVM objects for each of the given File objects and add the new objects
     * to the list of JVMs maintained by this class
     * @param list array of File objects
     */
    public void setDirs(File list[]) {
        // Unlike the String overload, there is no exists() check here, so validateFile alone
        // decides which entries are kept.
        for (int i = 0; i < list.length; i++) {
            File f = list[i];
            f = JVM.validateFile(f);
            if (f == null) {
            } 
            else {
                JVM jvm = new JVM();
                jvm.setDir(f);
                appendJVM(jvm);
            }
        }
    }
    
    /**
     * Merge two lists of JVM entries
     * @param jvmlist given list of JVMs to merge in to this one
     * @return result of appending the last entry (or -1 if the given list is empty)
     */
    public int append(JVMList jvmlist) {
        // The size is read once. Appending a list to itself therefore ends, because each element
        // is then found as a duplicate and nothing is added.
        int n = jvmlist.myJVMs.size();
        int dupIndex = -1;
        for (int i=0; i<n; i++) {
            JVM jvm = (JVM)jvmlist.myJVMs.elementAt(i);
            dupIndex = appendJVM(jvm);
        }
        return dupIndex;
    }
    
    /**
     * Accept a JVM object to be included in the list if not a duplicate
     * @param jvm The (non-null) JVM object to include
     * @return the index of found duplicate (or current count if none) 
     */
    public int appendJVM(JVM jvm) {
        int m = myJVMs.size(); 
        int dupIndex = m;
        // There is no break, so if several entries equal jvm, dupIndex ends at the last of them.
        for (int j=0; j<m; j++) {
            if (((JVM)myJVMs.elementAt(j)).equals(jvm)) {
                dupIndex = j;
            }
        }
        // dupIndex equals the old size only when nothing matched. The returned index is then the new
        // entry's position; for example, with 3 entries and no match the entry goes to index 3 and
        // 3 is returned.
        if (dupIndex==m) {
            myJVMs.addElement(jvm);
            // Only newly added entries are named, and only after they are in the list.
            jvm.setName(this);
        }
        return dupIndex;
    }
    
    /**
     * Accept a JVM object to be included in the list if no JVM with the same
     * name or expanded path is already present.
     * If the expanded path validates and a relative path is known, the relative
     * path is appended to the JVM's path before checking for a duplicate path again.
     * 
     * @param jvm The JVM object to add to this list.
     */
    public void addJVM(JVM jvm) {
        String name = jvm.getName();
        String path = jvm.getExpandedPath();
        // getJVM and getJVMByPath call equalsIgnoreCase on their argument, so a null name or
        // expanded path throws once the list has entries. Name matching ignores case.
        JVM existingByName = getJVM(name);
        JVM existingByPath = getJVMByPath(path);
        if (existingByName!=null) {
            if (FtDebug.DEBUG) {
                String msg = Message.fmt("jvmlist.dupname", existingByName.getName());
                debug.error(msg);
            }
        }
        else if (existingByPath!=null) {
        }
        else {    
            String p = jvm.getPath();
            String s = jvm.getExpandedPath();
            // An entry whose expanded path is null is never added.
            if (s!=null) {
                File f = new File(s);
                f = JVM.validateFile(f);
                if (f==null) {
                }
                else if (JVM.relative_path==null || JVM.relative_path.length()<1) {
                }
                else {
                    // Only when the expanded path validates and relative_path is non-empty; for
                    // example, path "/opt/jdk" with relative_path "jre" becomes "/opt/jdk/jre".
                    jvm.setPath(p + File.separator + JVM.relative_path);
                }
                // The path is read again because setPath may have changed it. The second duplicate
                // check is against the extended path, and unlike appendJVM no equals() test or
                // setName is done.
                path = jvm.getExpandedPath();
                existingByPath = getJVMByPath(path);
                if (existingByPath==null) {
                    myJVMs.addElement(jvm);
                }
            }
        }
    }
    
    /**
     * Remove a JVM from this list given its position in the list
     * @param i index of JVM to remove
     */
    public void remove(int i) {
        myJVMs.removeElementAt(i);
    }
    
    /**
     * Remove JVMs from this list given their positions in the list
     * @param n array of indices of JVMs to remove
     */
    public void remove(int n[]) {
        // Each removal shifts later entries down one. Later indices above the removed one are
        // decremented so they still name the same original entry; for {1,3}, index 1 is removed, 3
        // becomes 2, and the original fourth entry goes. The caller's array is modified. An index
        // out of range throws.
        for (int i=0; i<n.length; i++) {
            myJVMs.removeElementAt(n[i]);
            for (int j=i+1; j<n.length; j++) { 
                if (n[j] > n[i]) {
                    n[j]--;
                }
            }
        }
    }
    
    /**
     * Return the JVM object with the given name, if found
     * @param name Name of the JVM to find
     * @return found JVM or null 
     */
    public JVM getJVM(String name) {
        Vector jvms = getJVMs();
        JVM jvm = null;
        JVM rc = null;
        int length = jvms.size();
        for (int i = 0; i < length; i++) {
            jvm = (JVM)jvms.elementAt(i);
            // The first case-insensitive match wins.
            if (name.equalsIgnoreCase(jvm.getName())) {
                rc = jvm;
                break;
            }
        }
        return rc;
    }
    
    /**
     * Return the JVM object with the given expanded path, if found
     * @param path Path of the JVM to find
     * @return found JVM or null 
     */
    public JVM getJVMByPath(String path) {
        Vector jvms = getJVMs();
        JVM jvm = null;
        JVM rc = null;
        int length = jvms.size();
        for (int i = 0; i < length; i++) {
            jvm = (JVM)jvms.elementAt(i);
            String expanded_path = jvm.getExpandedPath();
            if (path.equalsIgnoreCase(expanded_path)) {
                rc = jvm;
                break;
            }
        }
        return rc;
    }
    
    
    /**
     * Return the JVM object with the root directory, if found
     * @param path Root directory of the JVM to find
     * @return found JVM or null 
     */
    public JVM getJVMByRootDir(String path) {
        Vector jvms = getJVMs();
        JVM jvm = null;
        JVM rc = null;
        int length = jvms.size();
        for (int i = 0; i < length; i++) {
            jvm = (JVM)jvms.elementAt(i);
            String expanded_path = jvm.getRootDir();
            if (path.equalsIgnoreCase(expanded_path)) {
                rc = jvm;
                break;
            }
        }
        return rc;
    }
    
    /**
     * Return the jvm object at the given position, if found
     * @param index position of jvm to return
     * @return the JVM object at the given position, if found
     */
    public JVM getJVM(int index) {
        // An index out of range gives null instead of throwing.
        if (index>=0 && index<myJVMs.size()) {
            return (JVM)myJVMs.elementAt(index);
        }
        else {
            return null;
        }
    }
    
    /**
     * Enable every JVM in this list
     */
    public void enable() {
        int n = myJVMs.size();
        for (int i=0; i<n; i++) {
            JVM jvm = (JVM)myJVMs.elementAt(i);
            try {
                // A failure in one JVM is logged and the rest are still enabled. disable() has no
                // such catch, and a failure there stops the loop.
                jvm.enable();
            }
            catch (Exception ex) {
                debug.error(Message.fmt("enabler.cantwritejre1", jvm.getName(), ex.getMessage()));
            }
        }
    }
    
    /**
     * Enable every JVM in this list whose index is given in the index array
     * @param sel Array of indices to enable
     */
    public void enable(int sel[]) {
        int n = myJVMs.size();
        // The loop runs over the list, not sel, so indices in sel outside the list are ignored and
        // repeated indices act once.
        for (int i=0; i<n; i++) {
            if (isIn(i, sel)) {
                JVM jvm = (JVM)myJVMs.elementAt(i);
                try {
                    jvm.enable();
                }
                catch (Exception ex) {
                    debug.error(Message.fmt("enabler.cantwritejre1", jvm.getName(), ex.getMessage()));
                }
            }
        }
    }
    
    /**
     * Disable every JVM in this list
     */
    public void disable() {
        int n = myJVMs.size();
        for (int i=0; i<n; i++) {
            JVM jvm = (JVM)myJVMs.elementAt(i);
            jvm.disable();
        }
    }
    
    /**
     * Disable every JVM in this list whose index is given in the index array
     * @param sel Array of indices to disable
     */
    public void disable(int sel[]) {
        int n = myJVMs.size();
        for (int i=0; i<n; i++) {
            if (isIn(i, sel)) {
                JVM jvm = (JVM)myJVMs.elementAt(i);
                jvm.disable();
            }
        }
    }
    
    /**
     * Determine if any JVMs in the given list need enabling
     * @param sel Array of indices to check if any need enabling
     * @return true if at least one JVM needs enabling
     */
    public boolean anyNeedEnabling(int sel[]) {
        // An empty sel gives false.
        int n = myJVMs.size();
        for (int i=0; i<n; i++) {
            if (isIn(i, sel)) {
                JVM jvm = (JVM)myJVMs.elementAt(i);
                if (!jvm.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Determine if any JVMs in the given list are enabled
     * @param sel Array of indices to check if any are enabled
     * @return true if at least one JVM is enabled
     */
    public boolean anyEnabled(int sel[]) {
        int n = myJVMs.size();
        for (int i=0; i<n; i++) {
            if (isIn(i, sel)) {
                JVM jvm = (JVM)myJVMs.elementAt(i);
                if (jvm.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Return an array of strings describing the JVMs in the list.
     * The default JVM is noted, as well as each JVM that is enabled.
     * @param defaultJVM Name of the JVM that is the default
     * @return array of strings describing the JVMs in the list
     */
    public String[] getDirList(String defaultJVM) {
        int n = myJVMs.size();
        // The array runs parallel to the list: entry i describes JVM i. A null defaultJVM marks
        // nothing as default, since equalsIgnoreCase(null) is false.
        String dirlist[] = new String[n];
        for (int i=0; i<n; i++) {
            JVM jvm = (JVM)myJVMs.elementAt(i);
            if (jvm.isEnabled()) {
                if (jvm.getName().equalsIgnoreCase(defaultJVM)) {
                    dirlist[i] = jvm.getName()+" "+Message.fmt("enabler.enabled_and_default");
                }
                else {
                    dirlist[i] = jvm.getName()+" "+Message.fmt("enabler.enabled");
                }
            }
            else if (jvm.getName().equalsIgnoreCase(defaultJVM)) {
                dirlist[i] = jvm.getName()+" "+Message.fmt("enabler.default");
            }
            else {
                dirlist[i] = jvm.getName();
            }
        }
        return dirlist;
    }
    
    /* INTERNAL: return true if number n is in the given array of numbers */
    private boolean isIn(int n, int sel[]) {
        for (int i=0; i<sel.length; i++) {
            if (sel[i]==n) {
                return true;
            }
        }
        return false;
    }
    
    private static final String newline = System.getProperty("line.separator");
    
    /**
     * Returns a string representation of this JVMList.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("JVMList");
        buf.append(newline);
        Vector jvms = getJVMs();
        JVM jvm;
        // myJVMs is set at construction and never reassigned in this class, so the else branch is
        // not reached from here.
        if (jvms!=null) {
            for (int i=0; i < jvms.size(); i++) {
                jvm = (JVM)jvms.elementAt(i);
                if (jvm==null) {
                    buf.append("  <null>");
                }
                else {
                    buf.append("  ");
                    buf.append(jvm.toString());
                }
                buf.append(newline);
            }
        }
        else {
            buf.append("  <null>");
            buf.append(newline);
        }
        return buf.toString();
    } 
    
}
