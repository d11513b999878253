package tornetix.parser;

import java.util.ArrayList;
import java.util.List;

import tornetix.util.SetList;

public class ParserUtils {
	
	/** Splits AST sequences (at same depth from the root) of multiple statements into list of list of tokens */
	public static List<List<Token>> split(Ast.Branch root, final Syntax delimiter) {
		// Each inner list is one group of tokens between delimiters, in the order the selector
		// visits them.
		final List<List<Token>> result = new ArrayList<List<Token>>();
		// Only leaves add their tokens, so each token lands once, in the group it stands in.
		final SetList<Token> current = new SetList<Token>();
		new AstSelector(AstSelector.Mode.SHALLOW) {
			@Override public boolean matches(Ast ast) {
				// a delimiter closes the current group, without its own tokens
				if (ast.syntax() == delimiter) {
					// The group closes without the delimiter's tokens.
					current.removeAll(ast.getTokens());
					// A group is added even when empty, so two adjacent delimiters give an empty
					// list.
					result.add(new ArrayList(current));
					current.clear();
					// Returning true stops descent into the delimiter, so its inner asts are not
					// collected into the next group.
					return true;
				}
				// collect tokens of any other leaf; branches are descended into
				else {
					if (ast instanceof Ast.Leaf) current.addAll(ast.getTokens());
					return false;
				}
			}
		}.selectDescendants(root);
		
		// collect tokens after the last delimiter
		if (0 < current.size()) {
			// Trailing tokens form a last group; an empty remainder adds nothing, so a trailing
			// delimiter gives no empty group.
			result.add(new ArrayList(current));
		}
		
		return result;
	}
}
