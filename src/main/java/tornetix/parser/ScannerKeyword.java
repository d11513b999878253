package tornetix.parser;

import java.util.ArrayList;
import java.util.List;

/** Syntax branch for matching certain keyword character sequence */
public class ScannerKeyword extends Syntax.Branch {

	private final Syntax.Sequence keywordSyntax;

	public ScannerKeyword(String keyword) {
		super(keyword);
		// The sequence is built once here; every parse reuses it through definition.
		this.keywordSyntax = buildSequence(keyword);
	}

	/** Builds sequence of leaves that matches the given keyword */
	private Syntax.Sequence buildSequence(String keyword) {
		List<Syntax> leaves = new ArrayList<Syntax>();
		for (char c : keyword.toCharArray())
			leaves.add(new ScannerLeaf(c));
		// One ScannerLeaf per character, so "if" matches the two single-character tokens "i" then
		// "f".
		return sequence(leaves.toArray(new Syntax[0]));
	}

	@Override
	protected Syntax definition() {
		return keywordSyntax;
	}
}
