/*
 * Matches a parser token when the scanner syntax that produced its scanner AST is the wrapped one.
 */
package tornetix.parser;

/** Syntax leaf that's matched by scanner syntax */
public class ParserLeaf extends Syntax.Leaf {

	public final Syntax scannerSyntax;
	
	public ParserLeaf(Syntax scannerSyntax) {
		super(scannerSyntax.name());
		this.scannerSyntax = scannerSyntax;
	}
	
	@Override
	protected boolean matches(Token<?> token) {
		// Compares by identity; a token of any other class throws on the cast.
		return ((ParserToken<?>)token).getType() == this.scannerSyntax;
	}
}
