package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.sys.FileSystem;
import com.bravoria.test.ft.sys.OperatingSystem;

import java.io.File;
import java.util.Vector;

/**
 * Searches the file system for installed browsers.
 *
 */


public class SearchBrowsers {
    
    // Internal check-strings
    
    static private String IEXPLORE = "iexplore.exe";
    static private String INSTALLED_CHROME = "installed-chrome.txt";
    static private String CHROME = "chrome";
    static private String FIREFOX = "firefox.exe";
    
    
    /**
     * Finds browsers on the file system.
     * @param root root directory to search, or null to use all browsers known to the operating system
     * @return a BrowserList containing the browsers found
     */
    
    public static BrowserList doSearch(String root) {
        BrowserList ret = new BrowserList();
        String browserList = null;
 
        // A null root lists every browser the OS knows. A root on Windows searches the file
        // system. A root elsewhere asks the OS with that root.
        if (root == null)
            browserList = OperatingSystem.getAllBrowsers();
        else if (OperatingSystem.isWindows()) {
            String[] dirs = FileSystem.Search(root, IEXPLORE);
            // Trim return of submatch
            for (int i = 0; i < dirs.length; i++){
                // The -1 also drops the separator before the file name, so "C:\x\iexplore.exe"
                // becomes "C:\x". The match is on the lowercased path, so case is ignored.
                int endOfDir = dirs[i].toLowerCase().lastIndexOf(IEXPLORE) - 1;
                dirs[i] = dirs[i].substring(0, endOfDir);
            }
            ret.setDirs(dirs);
            
            dirs = FileSystem.Search(root, FIREFOX);
            // Trim return of submatch
            for (int i = 0; i < dirs.length; i++){
                int endOfDir = dirs[i].toLowerCase().lastIndexOf(FIREFOX) - 1;
                dirs[i] = dirs[i].substring(0, endOfDir);
            }
            ret.setDirs(dirs);
            
            dirs = FileSystem.Search(root, INSTALLED_CHROME);
            // Trim return of submatch
            for (int i = 0; i < dirs.length; i++){
                // This strips "chrome<separator>installed-chrome.txt", leaving the directory above
                // the chrome folder.
                String searchStr = CHROME + File.separator + INSTALLED_CHROME;
                int endOfDir = dirs[i].toLowerCase().lastIndexOf(searchStr) - 1;
                dirs[i] = dirs[i].substring(0, endOfDir);
            }
            // Only add verified netscape instances
            Vector verified = new Vector();
            for (int i = 0; i < dirs.length; i++)
                if (Browser.looksLikeNetscapeBrowser(new File(dirs[i])))
                    verified.addElement(dirs[i]);
            // Need to convert back to array
            dirs = new String[verified.size()];
            for (int i = 0; i < dirs.length; i++)
                dirs[i] = (String)verified.elementAt(i);
            
            // The Windows branch returns here and never parses a semicolon list.
            ret.append(dirs); // Netscape browsers
            
            return ret;
        }    else
            browserList = OperatingSystem.getAllBrowsers(root);

        if (browserList != null) {
            // Count the number of ';' in the string
            int semiCount = 0;
            for (int i = 0; i < browserList.length(); i++) {
                if (browserList.charAt(i) == ';')
                    semiCount++;
            }
            // The array is sized at one piece per semicolon plus one. Empty pieces are skipped,
            // and slots left unfilled stay null and go to setDirs as null.
            String[] s = new String[semiCount + 1];

            // Break out each directory in turn
            semiCount = 0;
            int prevSemi = 0;
            for (int i = 0; i < browserList.length(); i++) {
                if (browserList.charAt(i) == ';') {
                    if (prevSemi < i)
                        s[semiCount++] = browserList.substring(prevSemi, i);
                    prevSemi = i + 1;
                }
            }
            // Handle the last piece
            if (prevSemi < browserList.length())
                s[semiCount] = browserList.substring(prevSemi, browserList.length());
            else
                s[semiCount] = null;

            // Try adding to the BrowserList
            ret.setDirs(s);
        } else // Maybe nothing was found
            return ret;
        return ret;
    }
    
    
    /**
     * Stops a running file system search (Windows only).
     */
    public static void stopSearch() {if (OperatingSystem.isWindows()) FileSystem.stopSearch();}
}
