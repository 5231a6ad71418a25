package com.bravoria.test.ft.script;

import com.bravoria.test.ft.value.RegularExpression;

/**
 * The name of the process a test object lives in: a plain name or a pattern.
 */
public class ProcessName implements java.io.Serializable
{
    private Object processName;

    public ProcessName(String processName)
    {
        this.processName = processName;
    }

    public ProcessName(RegularExpression processName)
    {
        this.processName = processName;
    }

    public boolean isRegularExpression()
    {
        return processName instanceof RegularExpression;
    }

    /** The String or the RegularExpression. */
    public Object getProcessName()
    {
        return processName;
    }

    /**
     * Equal to another ProcessName of the same value, and to a String that is the name or that
     * the pattern matches.
     */
    public boolean equals(Object o)
    {
        if (o instanceof ProcessName)
            return processName.equals(((ProcessName)o).processName);
        if (o instanceof String)
            return isRegularExpression() ? ((RegularExpression)processName).matches((String)o) : processName.equals(o);
        return false;
    }

    public int hashCode()
    {
        return processName.hashCode();
    }

    public String toString()
    {
        return isRegularExpression() ? ((RegularExpression)processName).getPattern() : (String)processName;
    }
}
