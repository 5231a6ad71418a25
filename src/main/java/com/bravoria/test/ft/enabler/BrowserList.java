package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.util.Vector;

/**
 * Represents a list of browsers that can be enabled.
 */
public class BrowserList {

	/**
	 * The debug instance.
	 * 
	 * @see com.bravoria.test.ft.util.FtDebug
	 */
	private FtDebug debug = new FtDebug("rational_ft"); //$NON-NLS-1$
	/**
     * The list of browsers to be enabled.
     * 
     * @see java.util.Vector
     */
    private Vector myBrowsers;

	/**
	 * Public constructor.
	 */
	public BrowserList() {
        myBrowsers = new Vector();
    }
    /**
     * returns the number of browsers in the list.
     * 
     * @return the length of the list.
     */
    public int length(){
        return myBrowsers.size();
    }
    /**
     * Returns the browser list as a Vector.
     * 
     * @see java.util.Vector
     * @return the browser list.
     */
    public Vector getBrowsers() {
        // This returns the live Vector, not a copy, so changes made by the caller change this
        // list.
        return myBrowsers;
    }
    /**
     * Locates the browser in the list that is named name.
     * 
     * @param name the name of the browser to find in the list.
     * @return the corresponding browser, or null if the browser
     * was not found in the list.
     * 
     * @see com.bravoria.test.ft.enabler.Browser
     */
    public Browser getBrowser(String name) {
        Vector browsers = getBrowsers();
        int length = browsers.size();
        for (int i=0; i < length; i++) {
            Browser browser = (Browser)browsers.elementAt(i);
            // This comparison ignores case and returns the first match. A null name throws
            // NullPointerException here as soon as the list is non-empty.
            if (name.equalsIgnoreCase(browser.getName()))
                // found the browser at position i
                return browser;
        }
        //browser was not found
        return null;
    }
    /**
     * Locates the browser in the list that has the path path.
     * 
     * @param path the absolute path of the browser to find.
     * 
     * @return the corresponding browser, or null if the browser
     * was not found in the list.
     * 
     * @see com.bravoria.test.ft.enabler.Browser
     */
    public Browser getBrowserByPath(String path) {
        Vector browsers = getBrowsers();
        int length = browsers.size();
        for (int i=0; i < length; i++) {
            Browser browser = (Browser)browsers.elementAt(i);
            // The match is made against the expanded path, not the stored one, and case is
            // ignored. A null path throws NullPointerException if the list is non-empty.
            String expanded_path = browser.getExpandedPath();
            if (path.equalsIgnoreCase(expanded_path))
                // found the browser at position i
                return browser;
        }
        //browser was not found
        return null;
    }
    /**
     * Locates the browser in the list at an index i.
     * 
     * @param i the index of the browser to locate.
     * 
     * @return the corresponding browser, or null if the
     * index is invalid.
     * 
     * @see com.bravoria.test.ft.enabler.Browser
     * @see com.bravoria.test.ft.enabler.BrowserList#length() 
     */
    public Browser getBrowser(int i) {
        // An out-of-range index returns null here. By contrast, remove(int) and enable(int) pass
        // the index straight to Vector, which throws ArrayIndexOutOfBoundsException.
        if (i >= 0 && i < length())
            return (Browser) myBrowsers.elementAt(i);
        return null;
    }

    /**
     * Adds the passed-in browser to the list if no browser with the same
     * name is already listed and its directory looks like a supported browser.
     * 
     * @param browser the browser to add.
     */
    public void addBrowser(Browser browser) {
        String name = browser.getName();
        // The name lookup ignores case, so "Firefox" and "firefox" count as the same browser. This
        // is a different test from the equals check used by appendBrowser.
        Browser existingBrowser = getBrowser(name);
        // Make sure another browser with this name does not exist
        if (existingBrowser == null) {
            // OK, this name is not yet in the list; check if it's valid
            File dir = browser.getDir();
            // A new name whose directory fails this check is dropped without any message.
            if (Browser.looksLikeSupportedBrowser(dir))
                myBrowsers.addElement(browser);
        } else {
            // A duplicate name is only logged, and only when debugging is on. Otherwise the call
            // silently does nothing.
            if (FtDebug.DEBUG){
                String msg = Message.fmt("browserlist.dupname", existingBrowser.getName());
                debug.error(msg);
            }
        }
    }

    /**
     * Sets the list of browsers to be enabled by setting the location
     * of each browser given in list.
     * 
     * Note:  not all browsers will actually be added to the list,
     * since entries will be omitted that do not have valid IE,
     * Netscape or Firefox browser directories.
     * 
     * @param list the list of directories representing browser
     * entries.
     */
    public void setDirs(String[] list) {
        // This does not clear the list. Recognized directories are appended, and entries equal to
        // existing ones are dropped by appendBrowser.
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                File f = new File(list[i]);
                // The checks run in a fixed order (IE, then Netscape, then Firefox), so a
                // directory that passes more than one check gets the first matching kind.
                if (Browser.looksLikeIEBrowser(f)) {
                    Browser browser = new Browser();
                    browser.setKind("IE"); //$NON-NLS-1$
                    browser.setDir(f);
                    appendBrowser(browser);
                } else if (Browser.looksLikeNetscapeBrowser(f)) {
                    Browser browser = new Browser();
                    browser.setKind("Netscape"); //$NON-NLS-1$
                    browser.setDir(f);
                    appendBrowser(browser);
                } else if (Browser.looksLikeFirefoxBrowser(f)){
                    Browser browser = new Browser();
                    browser.setKind("Firefox"); //$NON-NLS-1$
                    browser.setDir(f);
                    appendBrowser(browser);
                }
            }
        }
    }

    /**
     * Sets the list of browsers to be enabled by setting the location
     * of each browser given in list.
     * 
     * Note:  not all browsers will actually be added to the list,
     * since entries will be omitted that do not have valid IE,
     * Netscape or Firefox browser directories.
     * 
     * @param list the list of directories representing browser
     * entries
     */
    public void setDirs(File[] list) {
        // Same rules as the String[] version, except that null array entries are not filtered
        // before the looksLike checks.
        for (int i = 0; i < list.length; i++) {
            File f = list[i];
            if (Browser.looksLikeIEBrowser(f)) {
                Browser browser = new Browser();
                browser.setKind("IE"); //$NON-NLS-1$
                browser.setDir(f);
                appendBrowser(browser);
            } else if (Browser.looksLikeNetscapeBrowser(f)) {
                Browser browser = new Browser();
                browser.setKind("Netscape"); //$NON-NLS-1$
                browser.setDir(f);
                appendBrowser(browser);
            } else if (Browser.looksLikeFirefoxBrowser(f)){
                Browser browser = new Browser();
                browser.setKind("Firefox"); //$NON-NLS-1$
                browser.setDir(f);
                appendBrowser(browser);
            } 
        }
    }
    /**
     * Appends the BrowserList parameter to this list.
     * 
     * @param browserlist the BrowserList to append.
     * 
     * @return the result of appending the last browser (see
     * appendBrowser), or -1 if browserlist is empty.
     */
    public int append(BrowserList browserlist) {
        int n = browserlist.myBrowsers.size();
        int dupIndex = -1;

        // Each browser goes through appendBrowser, so entries equal to one already present are
        // skipped.
        for (int i = 0; i < n; i++) {
            Browser browser = browserlist.getBrowser(i);
            // Only the result for the last browser is kept. Duplicates found earlier in the loop
            // are not reported.
            dupIndex = appendBrowser(browser);
        }
        return dupIndex;
    }
    /**
     * Appends a browser for each directory given in browserlist.
     * 
     * Note:  not all browsers will actually be added to the list,
     * since entries will be omitted that do not have valid IE,
     * Netscape or Firefox browser directories.
     * 
     * @param browserlist the list of directories representing browser
     * entries
     * 
     * @return the result of appending the last recognized browser (see
     * appendBrowser), or -1 if none was recognized.
     */
    public int append(String[] browserlist){
        int dupIndex = -1;

        // Null entries are skipped. An entry that matches none of the three kinds leaves dupIndex
        // unchanged, so the value returned comes from the last recognized directory.
        for (int i = 0; i < browserlist.length; i++) {
            if (browserlist[i] != null) {
                File f = new File(browserlist[i]);
                if (Browser.looksLikeIEBrowser(f)) {
                    Browser browser = new Browser();
                    browser.setKind("IE"); //$NON-NLS-1$
                    browser.setDir(f);
                    dupIndex = appendBrowser(browser);
                } else if (Browser.looksLikeNetscapeBrowser(f)) {
                    Browser browser = new Browser();
                    browser.setKind("Netscape"); //$NON-NLS-1$
                    browser.setDir(f);
                    dupIndex = appendBrowser(browser);
                } else if (Browser.looksLikeFirefoxBrowser(f)){
                    Browser browser = new Browser();
                    browser.setKind("Firefox"); //$NON-NLS-1$
                    browser.setDir(f);
                    dupIndex = appendBrowser(browser);
                }
            }
        }
        return dupIndex;
    }
    /**
     * Appends a browser to this list, checking for duplicates.
     * 
     * @param browser the Browser to append.
     * 
     * @return the index, if browser was a duplicate, or the length of the
     * list if the added Browser is unique.
     * 
     * @see com.bravoria.test.ft.enabler.Browser#equals(Object)
     */
    public int appendBrowser(Browser browser){
        int m = length();
        // Using the current length as a "not found" value lets callers tell a new element
        // (returned value == old length) from a duplicate (returned value < old length).
        int dupIndex = m;

        // The loop has no break, so if several entries are equal to browser, the index of the last
        // one is returned.
        for (int j = 0; j < m; j++) {
            if (getBrowser(j).equals(browser)){
                dupIndex = j;
            }
        }
        
        // If this browser is indeed unique, add it
        if (dupIndex == m){
            myBrowsers.addElement(browser);
            // setName runs only after addElement, so the list passed to it already contains this
            // browser. Duplicates never reach this call.
            browser.setName(this);
        }
        return dupIndex;
    }
    /**
     * Removes the entry at position index.
     * 
     * @param index the index of the browser to remove.
     */
    public void remove(int index) {
        myBrowsers.removeElementAt(index);
    }

    /**
     * Removes a list of entries from the list, specified by the list
     * index.
     * 
     * @param index the indices of the entries to be removed.
     */
    public void remove(int[] index) {
        // Indices are applied in array order, and each removal shifts the later elements down by
        // one. For example, with indices {1,3} on a five-element list, element 1 is removed first,
        // then 3 becomes 2, which still names the element that was originally at 3. The caller's
        // array is modified in place.
        for (int i = 0; i < index.length; i++) {
            myBrowsers.removeElementAt(index[i]);
            // Only later indices above the removed slot are shifted; lower indices still point at
            // the same element.
            for (int j = i+1; j < index.length; j++) {
                if (index[j] > index[i])
                    index[j]--;
            }
        }
    }
    /**
     * Enables all the browsers in the list.
     * 
     * @see com.bravoria.test.ft.enabler.Browser#enable()
     */
    public void enable() {
        int n = myBrowsers.size();
        for (int i = 0; i < n; i++) {
            Browser browser = (Browser)myBrowsers.elementAt(i);
            browser.enable();
        }
    }

    /**
     * Enables all the browsers in the list at the list indices specified
     * in sel.
     * 
     * @param sel the indices of the browsers in the list to be enabled.
     * 
     * @see com.bravoria.test.ft.enabler.Browser#enable()
     */
    public void enable(int[] sel) {
        int n = myBrowsers.size();
        // The loop goes over the list, not over sel. Indices in sel outside 0..size-1 are ignored,
        // and a repeated index still enables that browser only once.
        for (int i = 0; i < n; i++) {
            if (isIn(i,sel)) {
                Browser browser = (Browser)myBrowsers.elementAt(i);
                browser.enable();
            }
        }
    }
    
    /**
     * Enables the browser specified by index sel.
     * 
     * @param sel the index of the desired browser.
     *
     * @see com.bravoria.test.ft.enabler.Browser#enable()
     */
    public void enable(int sel) {
        Browser browser = (Browser)myBrowsers.elementAt(sel);
        browser.enable();
    }

    /**
     * Disables all the browsers in the list.
     *
     * @see com.bravoria.test.ft.enabler.Browser#disable()
     */
    public void disable() {
        int n = myBrowsers.size();
        for (int i = 0; i < n; i++) {
            Browser browser = (Browser)myBrowsers.elementAt(i);
            browser.disable();
        }
    }

    /**
     * Disables all the browsers in the list at the list indices
     * specified by sel.
     * 
     * @param sel the indices of the browsers to disable.
     * 
     * @see com.bravoria.test.ft.enabler.Browser#disable()
     */
    public void disable(int[] sel) {
        int n = myBrowsers.size();
        for (int i = 0; i < n; i++) {
            if (isIn(i,sel)) {
                Browser browser = (Browser)myBrowsers.elementAt(i);
                browser.disable();
            }
        }        
    }

    /**
     * Determines if any of the browsers at the indices specified by
     * sel need to be enabled.
     * 
     * @param sel the indices to check for enabling.
     * 
     * @return true if at least one browser at an index in sel needs
     * enabling, false otherwise.
     */
    public boolean anyNeedEnabling(int[] sel) {
        int n = myBrowsers.size();
        for (int i = 0; i < n; i++) {
            if (isIn(i,sel)) {
                Browser browser = (Browser)myBrowsers.elementAt(i);
                if (!browser.isEnabled())
                    return true;
            }
        }        
        return false;
    }

    /**
     * Determines if any of the browsers at the indices specified by
     * sel are enabled.
     * 
     * @param sel the indices of the browsers to check for.
     * 
     * @return true if at least one browser at an index in sel is
     * enabled, false if none are.  Note that netscape 4X
     * browsers that are enabled are treated as if they
     * are not enabled, and so will not be taken into account.
     */
    public boolean anyEnabled(int[] sel) {
        int n = myBrowsers.size();
        for (int i = 0; i < n; i++) {
            if (isIn(i,sel)) {
                Browser browser = (Browser)myBrowsers.elementAt(i);
                // An enabled browser whose directory looks like Netscape 4.x does not count. With
                // only such browsers selected, the result is false.
                if (browser.isEnabled())
                    if (!Browser.looksLikeNetscape4xBrowser(browser.getDir()))
                        return true;
            }
        }        
        return false;
    }

    /**
     * returns an array of strings representing the browsers by name.
     * 
     * @param defaultBrowser the name of the current default browser.
     * 
     * @return an array of browser names, with enabled and default browsers
     * appropriately flagged, as strings.
     */
    public String[] getDirList(String defaultBrowser) {
        int n = myBrowsers.size();
        String[] dirlist = new String[n];
        
        for (int i = 0; i < n; i++) {
            Browser browser = (Browser)myBrowsers.elementAt(i);
            if (browser.isEnabled()) {
                // Each output slot matches the list index. The default name is compared without
                // regard to case, and a null defaultBrowser never matches.
                if (browser.getName().equalsIgnoreCase(defaultBrowser))
                    dirlist[i] = browser.getName() + " " + Message.fmt("enabler.enabled_and_default"); //$NON-NLS-1$ //$NON-NLS-2$
                else dirlist[i] = browser.getName() + " " + Message.fmt("enabler.enabled"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                if (browser.getName().equalsIgnoreCase(defaultBrowser))
                    dirlist[i] = browser.getName() + " " + Message.fmt("enabler.default"); //$NON-NLS-1$ //$NON-NLS-2$
                else dirlist[i] = browser.getName();
            }
        }
        return dirlist;
    }
    
    /**
     * Checks to see if the int n is a member of the sel array.
     * 
     * @param n the index to check for membership in sel.
     * @param sel an array of integers.
     * 
     * @return true if n is a member of sel, false otherwise.
     */
    private boolean isIn (int n, int[] sel) {
        // This is a linear scan. An empty sel is never matched, so the selection-based methods do
        // nothing and return false for it.
        for (int i = 0; i < sel.length; i++) {
            if (sel[i] == n)
                return true;
        }
        return false;
    }
    /**
     * The platform line separator.
     */
    private static final String newline = System.getProperty("line.separator"); //$NON-NLS-1$
    /**
     * Provides a list of browsers for debugging purposes.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("BrowserList"); //$NON-NLS-1$
        buf.append(newline);
        Vector browsers = getBrowsers();
        if (browsers != null) {
            for (int i=0; i<browsers.size(); i++) {
                Browser browser = (Browser)browsers.elementAt(i);
                // The list can hold null entries, since appendBrowser with null throws only if the
                // list already has elements to compare, so toString guards against them.
                if (browser == null) {
                    buf.append("  <null>"); //$NON-NLS-1$
                } else {
                    buf.append("  "); //$NON-NLS-1$
                    buf.append(browser.toString());
                }
                buf.append(newline);
            }
        }
        else {
            buf.append("  <null>"); //$NON-NLS-1$
        }
        return buf.toString();
    }

}
