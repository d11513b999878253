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
		for (Line<ScannerToken<?>> line : LineSplitter.split(mode, tokens, parse(ITEMS, tokens), SEPARATOR)) {
			result.add(Token.tokensStr(line.tokens()));
		}
		return result;
	}

	@Test
	public void lineSplitterKeepsOrDropsTerminators() throws Exception {
		assertEquals(Arrays.asList("ab\r\n", "cd;", ";", "e"), lines(LineSplitter.Mode.INCLUDE_LINE_TERMINATOR, "ab\r\ncd;;e"));
		assertEquals(Arrays.asList("ab", "cd", "", "e"), lines(LineSplitter.Mode.EXCLUDE_LINE_TERMINATOR, "ab\r\ncd;;e"));
	}

	@Test
	public void parserUtilsSplitsTokensAtDelimiters() throws Exception {
		List<String> groups = new ArrayList<>();
		for (List<Token> group : ParserUtils.split(parse(ITEMS, "ab;c;;d;"), SEPARATOR)) {
			groups.add(Token.tokensStr((List)group));
		}
		assertEquals(Arrays.asList("ab", "c", "", "d"), groups);
	}
}
