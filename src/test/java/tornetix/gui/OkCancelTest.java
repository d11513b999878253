/*
 * Tests OkCancelPane, OkCancelDialog and OkCancelFrame, all built around one shared text field and
 * one check rule. An empty text throws InputValueException, "again" is refused by returning false,
 * and anything else is approved. The pane test overrides dispose and handleException to record
 * what happens. The dialog and frame tests click buttons on the event dispatch thread through
 * invokeAndWait and then check approval and displayability.
 */
package tornetix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class OkCancelTest {
	final JTextField input = new JTextField();

	/**
	 * There are three outcomes: an exception for empty input, false for "again", and true
	 * otherwise.
	 */
	boolean check() throws InputValueException {
		if (input.getText().isEmpty()) throw new InputValueException("empty");
		return !input.getText().equals("again");
	}

	@Test
	public void paneApprovesGoodInputAndReportsRefusedInput() {
		final List<String> events = new ArrayList<>();
		OkCancelPane pane = new OkCancelPane() {
			@Override
			protected JComponent buildMainPane() {
				return input;
			}

			@Override
			protected boolean okPressed() throws InputValueException {
				return check();
			}

			@Override
			protected void dispose() {
				events.add("dispose");
			}

			@Override
			protected void handleException(InputValueException e) {
				events.add(e.getMessage());
			}
		};
		// build must run before the buttons are fetched.
		pane.build();
		pane.getOkButton().doClick();
		input.setText("again");
		pane.getOkButton().doClick();
		assertFalse(pane.hasApproved());
		input.setText("good");
		pane.getOkButton().doClick();
		assertTrue(pane.hasApproved());
		pane.getCancelButton().doClick();
		// The first click on empty text gives "empty" through handleException, and the "again"
		// click records nothing and does not dispose. The good click disposes and so does cancel,
		// which gives this exact sequence.
		assertEquals("[empty, dispose, dispose]", events.toString());
	}

	@Test
	public void dialogClosesOnApprovalAndCancel() throws Exception {
		OkCancelDialog dialog = new OkCancelDialog("dialog", false) {
			@Override
			protected JComponent buildMainPane() {
				return input;
			}

			@Override
			protected boolean okPressed() throws InputValueException {
				return check();
			}
		};
		dialog.build();
		dialog.pack();
		input.setText("good");
		// The click runs on the event dispatch thread, where Swing expects component calls.
		SwingUtilities.invokeAndWait(() -> dialog.getOkButton().doClick());
		assertTrue(dialog.hasApproved());
		// After approval the dialog is disposed, which makes it no longer displayable.
		assertFalse(dialog.isDisplayable());
	}

	@Test
	public void frameShowsRefusedInputAndStaysOpen() throws Exception {
		OkCancelFrame frame = new OkCancelFrame("frame") {
			@Override
			protected JComponent buildMainPane() {
				return input;
			}

			@Override
			protected boolean okPressed() throws InputValueException {
				return check();
			}
		};
		frame.build();
		frame.pack();
		final List<String> shown = new ArrayList<>();
		// The error display blocks the frame's OK click until it is closed, so this thread polls
		// every 50 ms, up to 200 times. It records the title and message of any showing JDialog
		// and disposes it, which lets the click and then join return.
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 200 && shown.isEmpty(); i++) {
				try {
					SwingUtilities.invokeAndWait(() -> {
						for (Window window : Window.getWindows()) {
							if (window instanceof JDialog && window.isShowing()) {
								// This assumes the dialog's first content-pane component is the
								// JOptionPane holding the message.
								JOptionPane option = (JOptionPane)((JDialog)window).getContentPane().getComponent(0);
								shown.add(((JDialog)window).getTitle() + ":" + option.getMessage());
								window.dispose();
							}
						}
					});
					Thread.sleep(50);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		closer.start();
		SwingUtilities.invokeAndWait(() -> frame.getOkButton().doClick());
		closer.join();
		// Exactly one message dialog is expected, with this title and the exception message
		// "empty".
		assertEquals("[エラー:empty]", shown.toString());
		assertFalse(frame.hasApproved());
		// A refused input leaves the frame open; only cancel closes it.
		assertTrue(frame.isDisplayable());
		SwingUtilities.invokeAndWait(() -> frame.getCancelButton().doClick());
		assertFalse(frame.isDisplayable());
	}
}
