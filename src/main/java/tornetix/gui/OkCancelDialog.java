/*
 * Dialog shell that wraps an OkCancelPane and forwards the pane's main-pane, OK-check and close
 * hooks to the subclass's abstract methods and to this dialog's dispose. build must be called
 * before the dialog is shown, and hasApproved reports whether OK closed it.
 */
package tornetix.gui;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;

public abstract class OkCancelDialog extends JDialog {
	private final OkCancelPane pane = new OkCancelPane() {
		@Override
		protected JComponent buildMainPane() {
			return OkCancelDialog.this.buildMainPane();
		}

		@Override
		protected boolean okPressed() throws InputValueException {
			return OkCancelDialog.this.okPressed();
		}

		@Override
		protected void dispose() {
			OkCancelDialog.this.dispose();
		}
	};

	public OkCancelDialog(String title) {
		this(title, true);
	}

	public OkCancelDialog(String title, boolean modal) {
		// The dialog has no owner frame; the single-argument constructor makes it modal.
		super((Frame)null, title, modal);
	}

	public void build() {
		pane.build();
		add(pane.getPanel());
	}

	public JButton getOkButton() {
		return pane.getOkButton();
	}

	public JButton getCancelButton() {
		return pane.getCancelButton();
	}

	public boolean hasApproved() {
		return pane.hasApproved();
	}

	protected abstract JComponent buildMainPane();

	protected abstract boolean okPressed() throws InputValueException;
}
