package com.bravoria.test.ft.ui.jfc;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.DisplayStatusManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The frame of every tool window: registered by name with the DisplayStatusManager, so that it
 * can be raised, saved and closed by code.
 */
public class ToolFrame extends JFrame {
	private final DisplayStatus status;

	public ToolFrame(String title, String name) {
		super(title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		status = new DisplayStatus(this);
		DisplayStatusManager.getDisplayStatusManager().add(name, status);
	}

	public DisplayStatus getDisplayStatus() {
		return status;
	}

	/**
	 * Shows the frame; when wait is true, returns only after it is closed.
	 */
	public DisplayStatus open(final boolean wait) {
		onEventThread(new Callable() {
			public Object call() {
				pack();
				setLocationRelativeTo(null);
				setVisible(true);
				return null;
			}
		});
		if (wait)
			status.waitForDisplayToComplete();
		return status;
	}

	/**
	 * Closes the frame.
	 */
	public void close() {
		status.close(false);
	}

	/**
	 * A row of buttons, right-aligned.
	 */
	protected static JPanel buttons(Component[] items) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < items.length; i++)
			panel.add(items[i]);
		return panel;
	}

	protected static JButton button(String text, ActionListener action) {
		JButton button = new JButton(text);
		button.addActionListener(action);
		return button;
	}

	/**
	 * A listener that runs the action and shows its failure in a message box.
	 */
	protected ActionListener action(final Runnable r) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					r.run();
				} catch (RuntimeException x) {
					MessageDialog.show(ToolFrame.this, new String[] { x.getMessage() }, getTitle(),
							MessageDialog.OK, MessageDialog.ERROR, null, false);
				}
			}
		};
	}

	/**
	 * Runs the call on the event thread and returns its result; a RationalTestException it
	 * throws is thrown again here.
	 */
	public static Object onEventThread(final Callable call) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return call.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RationalTestException(e.toString());
			}
		}
		final Object[] result = new Object[2];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						result[0] = call.call();
					} catch (Exception e) {
						result[1] = e;
					}
				}
			});
		} catch (Exception e) {
			throw new RationalTestException(e.toString());
		}
		if (result[1] instanceof RuntimeException)
			throw (RuntimeException) result[1];
		if (result[1] != null)
			throw new RationalTestException(result[1].toString());
		return result[0];
	}
}
