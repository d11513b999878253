package tornetix.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/** Makes given windows title changing like in DreamWeaver */
public class WindowTitleRunner {

	private WindowTitleRunner() {
	}

	/**
	 * Makes given windows title changing like in DreamWeaver.
	 * Use {code}run(window, window.getTitle(), window.getTitle()){/code} to use current window title for
	 * title when running and stopped.
	 *
	 * @param window Window
	 */
	public static void run(JFrame window) {
		run(window, window.getTitle(), window.getTitle());
	}

	/**
	 * Makes given windows title changing like in DreamWeaver
	 *
	 * @param frame Frame
	 * @param stoppedTitle Title string for stopped
	 * @param originalRunningTitle Title string for running (later added with addition spaces)
	 */
	public static void run(JFrame frame, String stoppedTitle, String originalRunningTitle) {
		// The two trailing spaces separate the end of the text from its start while the title
		// scrolls around.
		final String runningTitle = originalRunningTitle + "  ";
		frame.addWindowListener(new WindowAdapter() {

			private volatile boolean closed = false;
			private boolean iconified = false;
			private Thread titleThread = new Thread() {

				@Override
				public void run() {
					// The waiting state is used while the window is visible. Only an iconified
					// window gets a scrolling title; the stopped title is shown otherwise.
					int i = 0;
					while (!closed) {
						synchronized (this) {
							if (!iconified) {
								frame.setTitle(stoppedTitle); // reset
								try {
									// The wait and the notify both use the thread object as their
									// monitor, so the window events below wake it.
									this.wait();
								} catch (InterruptedException ex) {
								}
								// Restarts the scroll from the beginning after the window is
								// iconified again.
								i = 0;
							}
						}
						++i;
						i %= runningTitle.length();
						String runningTitle2 = runningTitle.substring(i, runningTitle.length()) + runningTitle.substring(0, i);
						frame.setTitle(runningTitle2);
						try {
							// Pauses longer once a full rotation completes; for example, "Ab" plus
							// two spaces takes 4 steps of 250 ms and then waits 2500 ms.
							Thread.sleep(i == 0 ? 2500 : 250); // wait a moment
						} catch (InterruptedException ex) {
						}
					}
				};
			};

			{
				// The thread starts as soon as the listener is created and ends only when the
				// window is closed.
				titleThread.start();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				synchronized (titleThread) {
					// Set under the monitor before notify, so the waiting thread sees it and exits
					// the loop.
					closed = true;
					titleThread.notify();
				}
			}

			@Override
			public void windowIconified(WindowEvent e) {
				synchronized (titleThread) {
					iconified = true;
					titleThread.notify();
				}
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				synchronized (titleThread) {
					iconified = false;
					titleThread.notify();
				}
			}
		});
	}
}
