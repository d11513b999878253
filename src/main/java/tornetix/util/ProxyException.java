/*
 * Copies any throwable into a ProxyException carrying the original class name, message and stack
 * trace.
 */
package tornetix.util;

public class ProxyException extends RuntimeException {
	public static ProxyException migrate(Throwable original) {
		String message = "(original:" + original.getClass().getName() + ")" +
				((original.getMessage() == null) ? "" : (" " + original.getMessage()));
		// Causes are converted recursively, so the whole chain becomes ProxyException instances.
		ProxyException migrated = (original.getCause() == null)
				? new ProxyException(message) : new ProxyException(message, migrate(original.getCause()));
		migrated.setStackTrace(original.getStackTrace());
		return migrated;
	}
	
	private ProxyException(String message) {
		super(message);
	}
	
	private ProxyException(String message, Throwable cause) {
		super(message, cause);
	}
}
