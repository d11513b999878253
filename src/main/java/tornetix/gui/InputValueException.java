/*
 * Checked exception whose message describes invalid user input.
 */
package tornetix.gui;

public class InputValueException extends Exception {
	public InputValueException(String message) {
		super(message);
	}
}
