package com.bravoria.test.ft.script;

import java.awt.event.InputEvent;

/**
 * The mouse button and the modifier keys held for a mouse action, as java.awt.event.InputEvent
 * masks (for example BUTTON3_DOWN_MASK | SHIFT_DOWN_MASK). No button means the left button.
 */
public class MouseModifiers
{
    public static final int BUTTONS = InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK;
    public static final int KEYS = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK;

    private int modifiers;

    public MouseModifiers(int modifiers)
    {
        this.modifiers = modifiers;
    }

    /** The button mask for java.awt.Robot.mousePress. */
    public int getButtons()
    {
        int b = modifiers & BUTTONS;
        return b == 0 ? InputEvent.BUTTON1_DOWN_MASK : b;
    }

    /** The modifier keys mask (shift, control, alt, meta). */
    public int getKeys()
    {
        return modifiers & KEYS;
    }

    public String toString()
    {
        return InputEvent.getModifiersExText(modifiers);
    }
}
