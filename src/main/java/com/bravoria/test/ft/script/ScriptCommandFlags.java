package com.bravoria.test.ft.script;

/**
 * Flags that a script command passes down to the search for its test object.
 * MAY_EXIT: the call may make the object go away (closing a window), so losing it is no error.
 */
public class ScriptCommandFlags implements java.io.Serializable
{
    public static final long MAY_EXIT = 1L;

    private long flags;

    public ScriptCommandFlags(long flags)
    {
        this.flags = flags;
    }

    public long getFlags()
    {
        return flags;
    }

    public boolean isMayExit()
    {
        return (flags & MAY_EXIT) != 0;
    }

    public String toString()
    {
        return "ScriptCommandFlags(" + flags + ")";
    }
}
