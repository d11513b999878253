package tornetix.logger;

/** Writes messages to the standard output and errors to the standard error stream */
public class Logger {
	public synchronized void log(String message) {
		System.out.println(message);
	}

	public synchronized void logError(String message, Throwable t) {
		System.err.println(message);
		t.printStackTrace();
	}
}
