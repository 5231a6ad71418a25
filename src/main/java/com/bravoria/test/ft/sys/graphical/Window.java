package com.bravoria.test.ft.sys.graphical;

/**
 * A window on the screen, of an application under test in this JVM.
 */
public class Window
{
    protected java.awt.Window window;

    public Window(java.awt.Window window)
    {
        this.window = window;
    }

    public boolean isShowing()
    {
        return window.isShowing();
    }

    public String toString()
    {
        return "Window(" + window.getClass().getName() + ", " + window.getName() + ")";
    }
}
