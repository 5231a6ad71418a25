/*
 * open() builds and shows the frame on the Swing event thread, then spins until the text field is
 * showing, so a script can find its components as soon as open() returns. close() disposes the
 * frame on the same thread. clicks is volatile because the OK listener updates it on the event
 * thread while scripts read it from their own thread.
 */
package com.bravoria.test.ft.object.interfaces;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The application under test that the scripts of ScriptJobsTest open: a frame "Orders" with a
 * text field, an OK button that counts its clicks and a Cancel button.
 */
public class OrdersFrame
{
    public JFrame frame;
    public JTextField field;
    /**
     * Incremented only by the OK button's listener.
     */
    public volatile int clicks = 0;

    public static OrdersFrame open()
    {
        OrdersFrame f = new OrdersFrame();
        onEventThread(() -> {
            f.frame = new JFrame("Orders");
            f.frame.getContentPane().setLayout(new FlowLayout());
            f.field = new JTextField(10);
            // The names "field" and "ok" are recognition properties in ScriptJobsTest's object
            // map.
            f.field.setName("field");
            JButton ok = new JButton("OK");
            ok.setName("ok");
            ok.addActionListener(e -> f.clicks++);
            f.frame.getContentPane().add(f.field);
            f.frame.getContentPane().add(ok);
            // Cancel has no name and no listener; it is a second JButton in the frame besides OK.
            f.frame.getContentPane().add(new JButton("Cancel"));
            f.frame.setBounds(40, 40, 400, 120);
            f.frame.setVisible(true);
        });
        // invokeAndWait returns after setVisible, but the field can become showing later, so this
        // loop waits for it.
        while (!f.field.isShowing())
            Thread.yield();
        return f;
    }

    public void close()
    {
        onEventThread(() -> frame.dispose());
    }

    private static void onEventThread(Runnable r)
    {
        try
        {
            SwingUtilities.invokeAndWait(r);
        }
        catch (Exception e)
        {
            // Checked exceptions from invokeAndWait are rethrown unchecked so callers need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }
}
