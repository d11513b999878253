/*
 * Tests splitting a token list at SEPARATOR matches. LineSplitter works from the token manager and
 * the parsed ITEMS tree, either keeping or dropping each terminator. ParserUtils.split works from
 * an Ast alone, including when the delimiter is nested inside another branch.
 */
package tornetix.parser;

import static org.junit.Assert.assertEquals;
import static tornetix.parser.Grammar.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SplitTest {
	static List<String> lines(LineSplitter.Mode mode, String source) throws Exception {
		TokenManager<ScannerToken<?>> tokens = ScannerToken.newTokenManager(source);
		List<String> result = new ArrayList<>();
		// The same token manager feeds both the parse and the splitter, so the lines are cut from
		// the tokens the tree was built on.
		for (Line<ScannerToken<?>> line : LineSplitter.split(mode, tokens, parse(ITEMS, tokens), SEPARATOR)) {
			result.add(Token.tokensStr(line.tokens()));
		}
		return result;
	}

	@Test
	public void lineSplitterKeepsOrDropsTerminators() throws Exception {
		// "\r\n" counts as one terminator, ";;" yields an empty line between the two ';', and the
		// final "e" becomes a line without a terminator.
		assertEquals(Arrays.asList("ab\r\n", "cd;", ";", "e"), lines(LineSplitter.Mode.INCLUDE_LINE_TERMINATOR, "ab\r\ncd;;e"));
		assertEquals(Arrays.asList("ab", "cd", "", "e"), lines(LineSplitter.Mode.EXCLUDE_LINE_TERMINATOR, "ab\r\ncd;;e"));
	}

	static List<String> groups(Ast.Branch root) {
		List<String> groups = new ArrayList<>();
		for (List<Token> group : ParserUtils.split(root, SEPARATOR)) {
			// split returns raw token lists, hence the raw cast.
			groups.add(Token.tokensStr((List)group));
		}
		return groups;
	}

	@Test
	public void parserUtilsSplitsTokensAtDelimiters() throws Exception {
		// The empty group between ";;" is kept, but the trailing ';' adds no empty group after
		// "d".
		assertEquals(Arrays.asList("ab", "c", "", "d"), groups(parse(ITEMS, "ab;c;;d;")));
		// a delimiter inside a branch with tokens after it
		Syntax pairs = branch("pairs", b -> b.repeat(branch("pair", p -> p.sequence(WORD, SEPARATOR, WORD))));
		// The separator sits inside each pair branch, yet the tokens are still cut there.
		assertEquals(Arrays.asList("ab", "cd"), groups(parse(pairs, "ab;cd")));
	}
}
