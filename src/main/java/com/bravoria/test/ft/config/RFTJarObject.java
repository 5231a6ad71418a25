/*
 * Holds a named group of string entries and wraps each entry, on request, as an inner RFTJarFile
 * that keeps a link to its group. getChildren builds new wrapper objects on every call. A file's
 * full path joins its group's lower-cased name and its own name with a backslash, and two files
 * are equal when those full paths match.
 */
package com.bravoria.test.ft.config;

public class RFTJarObject {
    private String name;
    private Object[] children;
    
    public RFTJarObject(String name, Object[] children) {
        this.name = name;
        this.children = children;
    }

    // return instances of RFTJarFile
    public Object[] getChildren() {
        // A null array gives null, while an empty array gives an empty result; hasChildren reports
        // false for both.
        if (children == null)
            return null;
        Object[] obj = new Object[children.length];
        // Each child must be a String, or the cast throws ClassCastException.
        for(int i=0; i<children.length; i++)
            obj[i] = new RFTJarFile((String)children[i], this);
        return obj;
    }

    public boolean hasChildren() {
        if (children != null && children.length > 0) 
            return true;
        
        return false;
    }

    public String toString() {
		return name;
    }

    public String getName() {
		return name.toLowerCase();
    }

    public int hashCode() {
        return toString().hashCode();
    }
    
    public class RFTJarFile {
        private String name;
        private RFTJarObject parent;
        
        public RFTJarFile(String name, RFTJarObject parent) {
            this.name = name;
            this.parent = parent;
        }
        
        public RFTJarObject getParent() {
            return parent;
        }
        
        public String toString() {
            return name;
        }
        
        public String getName() {
            return name;
        }
        
        public String getFullPath() {
            // For example, group "Configuration" and file "a.txt" give "configuration\a.txt".
            return parent.getName() + "\\" + name;
        }
        
        public int hashCode() {
            return getName().hashCode();
        }
        
        public boolean equals(Object target) {
            if (this == target) 
                return true;
            if (!(target instanceof RFTJarFile))
                return false;
            RFTJarFile targetFile = (RFTJarFile)target;
            return targetFile.getFullPath().equals(getFullPath());                 
        }
    }
}
