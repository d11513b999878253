/*
 * Frame counterpart of the OK/cancel dialog: the same kind of delegating OkCancelPane supplies the
 * content, and a successful OK or a cancel disposes this frame. build must be called before the
 * frame is shown.
 */
package tornetix.gui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

public abstract class OkCancelFrame extends JFrame {
	private final OkCancelPane pane = new OkCancelPane() {
		@Override
		protected JComponent buildMainPane() {
			return OkCancelFrame.this.buildMainPane();
		}

		@Override
		protected boolean okPressed() throws InputValueException {
			return OkCancelFrame.this.okPressed();
		}

		@Override
		protected void dispose() {
			OkCancelFrame.this.dispose();
		}
	};

	public OkCancelFrame(String title) {
		super(title);
	}

	/**
	 * Calls the subclass's buildMainPane through the pane, so any subclass state that method needs
	 * must be ready before this call.
	 */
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
