package tornetix.parser;

/** Syntax leaf to be used for Scanner's Syntax definition */
public class ScannerLeaf extends Syntax.Leaf.Symbol {
	
	public final char c;
	
	public ScannerLeaf(char c) {
		// The name is the one-character string, which Symbol matching compares against each token
		// image.
		super(Character.toString(c));
		this.c = c;
	}
}
