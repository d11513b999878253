/*
 * Tests one-character tokens with a character predicate that subclasses supply.
 */
package tornetix.parser;

public abstract class ScannerMatcherLeaf extends Syntax.Leaf {
	public ScannerMatcherLeaf(String name) {
		super(name);
	}

	@Override
	protected boolean matches(Token token) {
		// Only single-character images are accepted; empty or longer images throw.
		if (token.image().length() != 1)
			throw new IllegalStateException();
		return matches(token.image().charAt(0));
	}
	
	protected abstract boolean matches(char c);
}
