/*
 * Types text and holds modifier keys by sending key events through one lazily created Robot that
 * every method shares. inputKeys turns brace names into key codes by reflection, and inputChars
 * types text as it is; both send each character through typeChar, which wraps Shift around
 * uppercase letters and shifted symbols, then wait for the event queue to go idle.
 */
package com.bravoria.test.ft.sys.graphical;

import com.bravoria.test.ft.UnableToPerformActionException;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * The keyboard, driven through java.awt.Robot: typing text and holding modifier keys.
 * Text may hold key names in braces, such as {ENTER}, {TAB} or {F5} (any KeyEvent.VK_ name).
 */
public class Keyboard
{
    /**
     * Each row pairs an InputEvent mask bit with the key that produces it; setModifierKeys checks
     * the rows in order.
     */
    private static final int[][] MODIFIERS = {
        { InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT }, { InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_CONTROL },
        { InputEvent.ALT_DOWN_MASK, KeyEvent.VK_ALT }, { InputEvent.META_DOWN_MASK, KeyEvent.VK_META } };

    private static Robot robot = null;
    /**
     * The mask last given to setModifierKeys, which records the modifier keys left pressed.
     */
    private static int heldModifiers = 0;

    static synchronized Robot getRobot()
    {
        if (robot == null)
        {
            try
            {
                robot = new Robot();
                // Puts ten milliseconds between generated events.
                robot.setAutoDelay(10);
            }
            catch (AWTException e)
            {
                throw new UnableToPerformActionException(e.toString());
            }
        }
        return robot;
    }

    /**
     * Holds down exactly the modifier keys of the InputEvent mask given (0 releases them all).
     */
    public static synchronized void setModifierKeys(int modifiers)
    {
        Robot r = getRobot();
        for (int i = 0; i < MODIFIERS.length; i++)
        {
            // Only changes are sent: with Shift held and CTRL_DOWN_MASK given, Ctrl is pressed and
            // Shift released.
            boolean want = (modifiers & MODIFIERS[i][0]) != 0;
            boolean held = (heldModifiers & MODIFIERS[i][0]) != 0;
            if (want && !held)
                r.keyPress(MODIFIERS[i][1]);
            else if (!want && held)
                r.keyRelease(MODIFIERS[i][1]);
        }
        heldModifiers = modifiers;
    }

    /** Types the characters of the text as they are. */
    public static void inputChars(String text)
    {
        for (int i = 0; i < text.length(); i++)
            typeChar(text.charAt(i));
        getRobot().waitForIdle();
    }

    /** Types the text; {NAME} types the key KeyEvent.VK_NAME and {{} a brace. */
    public static void inputKeys(String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Searching from i + 2 lets the name be a closing brace itself, so "{}}" gives the
            // name "}" and "{{}" gives "{".
            int end = text.indexOf('}', i + 2);
            if (c == '{' && end > 0)
            {
                String name = text.substring(i + 1, end);
                i = end;
                // A one-character name is typed as that character, not looked up as a key.
                if (name.length() == 1)
                    typeChar(name.charAt(0));
                else
                    typeKey(keyCode(name));
            }
            else
                typeChar(c);
        }
        getRobot().waitForIdle();
    }

    private static int keyCode(String name)
    {
        try
        {
            // Reads the KeyEvent constant by reflection, so {enter} and {ENTER} both give
            // VK_ENTER; an unknown name fails.
            return KeyEvent.class.getField("VK_" + name.toUpperCase()).getInt(null);
        }
        catch (Exception e)
        {
            throw new UnableToPerformActionException("{" + name + "}");
        }
    }

    private static void typeChar(char c)
    {
        String shifted = "~!@#$%^&*()_+{}|:\"<>?";
        String plain = "`1234567890-=[]\\;',./";
        // Shifted symbols map by position to their unshifted key: '!' is at index 1 and becomes
        // '1' typed with Shift.
        boolean shift = Character.isUpperCase(c) || shifted.indexOf(c) >= 0;
        if (shifted.indexOf(c) >= 0)
            c = plain.charAt(shifted.indexOf(c));
        int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
        if (code == KeyEvent.VK_UNDEFINED)
            throw new UnableToPerformActionException(String.valueOf(c));
        Robot r = getRobot();
        if (shift)
            r.keyPress(KeyEvent.VK_SHIFT);
        typeKey(code);
        if (shift)
            r.keyRelease(KeyEvent.VK_SHIFT);
    }

    private static void typeKey(int code)
    {
        Robot r = getRobot();
        r.keyPress(code);
        r.keyRelease(code);
    }
}
