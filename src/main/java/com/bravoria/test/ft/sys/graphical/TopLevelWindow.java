package com.bravoria.test.ft.sys.graphical;

import com.bravoria.test.ft.WindowActivateFailedException;
import com.bravoria.test.ft.object.interfaces.IWindow;

import java.awt.Frame;

/**
 * A top-level window: it can be brought to the front and minimized.
 */
public class TopLevelWindow extends Window implements IWindow
{
    public TopLevelWindow(java.awt.Window window)
    {
        super(window);
    }

    public boolean isIconified()
    {
        return window instanceof Frame && (((Frame)window).getExtendedState() & Frame.ICONIFIED) != 0;
    }

    /** Restores the window and brings it to the front; a window that is gone cannot be. */
    public void activate()
    {
        if (!window.isDisplayable())
            throw new WindowActivateFailedException(toString());
        if (isIconified())
            ((Frame)window).setExtendedState(((Frame)window).getExtendedState() & ~Frame.ICONIFIED);
        window.setVisible(true);
        window.toFront();
        window.requestFocus();
    }

    public void iconify()
    {
        if (window instanceof Frame)
            ((Frame)window).setExtendedState(((Frame)window).getExtendedState() | Frame.ICONIFIED);
    }
}
