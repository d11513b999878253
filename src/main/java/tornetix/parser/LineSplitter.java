package tornetix.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Splits tokens into line based on certain Syntax which functions as line-terminator */
public class LineSplitter {
	
	/** Line terminator handling mode */
	public static enum Mode {
		/** Include line-terminator as line's last element */
		INCLUDE_LINE_TERMINATOR,
		/** Exclude line-terminator from the lines */
		EXCLUDE_LINE_TERMINATOR,
	}
	
	/** Splits token stream into lines where each line starts after the previous line's line-terminator */
	public static <T extends Token<?>> List<Line<T>> split(
			Mode mode, TokenManager<T> tokens, Ast.Branch root, Syntax lineTerminator) {
		// map each token of a line terminator to the ast of that line terminator
		Map<Token<?>, Ast> tokenToAst = new HashMap<Token<?>, Ast>();
		// SHALLOW selection keeps only the outermost terminator asts, so every token of one
		// terminator maps to that single ast and identity comparison in isLineStart works.
		for (Ast ast : new AstSelector.BySyntax(AstSelector.Mode.SHALLOW, lineTerminator).selectDescendants(root)) {
			for (Token<?> token : ast.getTokens())
				tokenToAst.put(token, ast);
		}
		
		// build the lines
		List<Line<T>> lines = new ArrayList<Line<T>>();
		// Stays null until the first token, which isLineStart always reports as a start because it
		// has no previous token.
		Line<T> line = null;
		for (T token : tokens.tokens()) {
			// the first token of the line or the token right after line terminator is the line's start
			if (isLineStart(tokenToAst, token)) {
				line = new Line<T>();
				lines.add(line);
			}

			// A token counts as part of a terminator only if it was mapped above; all other tokens
			// are ordinary line content.
			final boolean hasAst = tokenToAst.get(token) != null;
			// exclude line terminator if necessary
			final boolean excluded = hasAst && mode == Mode.EXCLUDE_LINE_TERMINATOR;
			// In EXCLUDE mode a terminator still opens a line when it starts one, so a line may
			// end up empty.
			if (!excluded)
				line.add(token);
		}
		return lines;
	}

	// returns whether or not the token is the start of a line
	private static boolean isLineStart(Map<Token<?>, Ast> tokenAsts, Token<?> token) {
		// the first token of a stream is start of a line
		final Token<?> previous = token.previous();
		if (previous == null)
			return true;
		
		final boolean hasAst = tokenAsts.get(token) != null;
		final boolean previousHasAst = tokenAsts.get(previous) != null;
		// a line terminator that directly follows a different line terminator
		// starts a new line of its own
		if (hasAst) {
			// Consecutive tokens of the same terminator ast stay on one line; two adjacent
			// distinct terminators split, so the second forms its own line.
			return previousHasAst && tokenAsts.get(token) != tokenAsts.get(previous);
		}
		// the token that comes after a line terminator is considered a line start
		else {
			// The first ordinary token after a terminator opens a new line, which keeps the
			// terminator on the line before it.
			return previousHasAst;
		}
	}
}
