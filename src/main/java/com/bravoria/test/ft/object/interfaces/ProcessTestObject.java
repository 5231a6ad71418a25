package com.bravoria.test.ft.object.interfaces;

import com.bravoria.test.ft.object.TestObjectReference;
import com.bravoria.test.ft.sys.OSProcessInformation;

/**
 * A process started or found by a script. Mapped objects anchored to it are searched in this
 * process only.
 */
public class ProcessTestObject extends TestObject
{
    public ProcessTestObject(OSProcessInformation process)
    {
        super(new TestObjectReference(process != null ? process : new OSProcessInformation()));
    }

    public long getProcessId()
    {
        return ref.getProcess().processId;
    }

    /** Ends the process. */
    public void kill()
    {
        ProcessHandle.of(getProcessId()).ifPresent(ProcessHandle::destroyForcibly);
    }

    public String toString()
    {
        return "Process(" + getProcessId() + ")";
    }
}
