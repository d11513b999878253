/*
 * Builds a panel with a subclass-supplied main area above an OK and cancel button pair at its
 * lower right, and records whether the user approved. OK asks okPressed for a verdict: true closes
 * through dispose, false keeps the window open, and an InputValueException is shown as an error
 * message instead. Cancel closes without touching the approved flag, which stays false unless OK
 * succeeded.
 */
package tornetix.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class OkCancelPane {
	private final JPanel  panel;
	private final JButton okButton = new JButton(
		new AbstractAction("ok") {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					approved = okPressed();
					if (approved) {
						dispose();
					}
				} catch (InputValueException ive) {
					handleException(ive);
				}
			}
		});
	private final JButton cancelButton = new JButton(
		new AbstractAction("cancel") {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	/**
	 * Volatile, so hasApproved sees the latest result from any thread.
	 */
	private volatile boolean approved;

	protected OkCancelPane() {
		this.panel = new JPanel(new BorderLayout());
	}

	public void build() {
		final JPanel p = new JPanel(new GridLayout(1, 2));
		p.add(okButton);
		p.add(cancelButton);

		JPanel controlPanel = new JPanel(new BorderLayout());
		controlPanel.add(p, BorderLayout.EAST);
		controlPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		// buildMainPane is only called here, so the panel stays empty until build runs.
		panel.add(buildMainPane(), BorderLayout.CENTER);
		panel.add(controlPanel, BorderLayout.SOUTH);
	}

	public JPanel getPanel() {
		return panel;
	}

	public JButton getOkButton() {
		return okButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public boolean hasApproved() {
		return approved;
	}

	protected abstract JComponent buildMainPane();

	protected abstract boolean okPressed() throws InputValueException;

	protected abstract void dispose();

	protected void handleException(InputValueException e) {
		JOptionPane.showMessageDialog(null, e.getMessage(), "エラー", JOptionPane.ERROR_MESSAGE);
	}
}
