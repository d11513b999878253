/*
 * Tests the parser end to end. It covers leaf-to-token links and the dump format, the position a
 * ParseException reports, choice order with keywords, optionals and except, and repeat with until
 * and with empty matches. It also covers branches that build their own Ast class, lookahead sets,
 * two-stage parsing where ParserToken wraps nodes of a scanner AST, and StringToken input matched
 * by Symbol leaves. It uses the Grammar helpers plus the STATEMENT grammar defined here.
 */
package tornetix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static tornetix.parser.Grammar.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class ParserTest {
	static final Syntax IF = new ScannerKeyword("if");
	/**
	 * Letters that are exactly the keyword "if" are not an identifier, but "iff" and "ifx" are.
	 */
	static final Syntax IDENT = branch("ident", b -> b.repeat(LETTER).except(IF));
	static final Syntax SIGNED = branch("signed", b -> b.sequence(b.optional(new ScannerLeaf('-')), NUMBER));
	/**
	 * The alternatives are tried in order: "if" fails IDENT because of the except, so IF matches
	 * as alternative 1.
	 */
	static final Syntax STATEMENT = branch("statement", b -> b.choice(IDENT, IF, SIGNED));

	public static class Num extends Ast.Syntactic {
		public Num(Syntax.Branch syntax, Ast contents) {
			super(syntax, contents);
		}
	}

	@Test
	public void parseGivesAstWhoseLeavesKnowTheirTokens() throws Exception {
		Ast.Branch ast = parse(SUM, "12+3+45");
		assertEquals("12+3+45", ast.getTokenImage());
		// an except parses the keyword over the same tokens, yet they keep the leaves of the tree
		for (Ast.Branch tree : Arrays.asList(ast, parse(IDENT, "ifx"), parse(IDENT, "iffy"))) {
			// Every leaf's token must point back to that very leaf, even when an except has
			// reparsed the same tokens as the keyword.
			for (Ast.Leaf leaf : tree.getDescendantLeafs()) {
				assertSame(leaf, leaf.token().getAst());
			}
		}
		// Each level adds two spaces before "- name". A matcher leaf adds ": 'image'", while the
		// '+' leaf shows only its name.
		assertEquals(String.format("- addend%n  - +%n  - number%n    - digit: '3'%n"), dump(ast.wrapper().seq(1).rep().terms().get(0).ast));
		// a nested intermediate Ast has no syntax and shows as its class
		assertEquals(String.format("- signed%n  - Optional%n    - -%n  - number%n    - digit: '1'%n"), dump(parse(SIGNED, "-1")));
		// An absent optional still appears, with no children.
		assertEquals(String.format("- signed%n  - Optional%n  - number%n    - digit: '1'%n"), dump(parse(SIGNED, "1")));
	}

	/**
	 * Captures what Ast.dump prints to System.out. The original stream is restored in finally, so
	 * a failure cannot leave later tests redirected.
	 */
	static String dump(Ast ast) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			Ast.dump("", ast, a -> Ast.toString(a));
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	@Test
	public void badInputGivesParseExceptionAtFurthestToken() throws Exception {
		// For "12+3x" the failure is at x, index 4. For "12+" input ends after '+', so the '+' at
		// index 2 is reported. "x1" fails at the first token.
		for (Object[] c : new Object[][] {{"12+3x", 4, "x"}, {"12+", 2, "+"}, {"x1", 0, "x"}}) {
			try {
				parse(SUM, (String)c[0]);
				fail((String)c[0]);
			} catch (ParseException e) {
				assertEquals(c[1], e.index);
				assertEquals(c[2], e.errorToken().image());
				assertEquals("parse failed, index:" + c[1] + " '" + c[2] + "'", e.getMessage());
			}
		}
	}

	@Test
	public void choiceTakesFirstMatchWithKeywordsOptionalsAndExcept() throws Exception {
		String[][] cases = {{"iff", "0", "iff"}, {"if", "1", "if"}, {"-12", "2", "-12"}, {"12", "2", "12"}};
		for (String[] c : cases) {
			Ast.Syntactic ast = (Ast.Syntactic)parse(STATEMENT, c[0]);
			// The choice index is zero-based in the order IDENT, IF, SIGNED.
			assertEquals(Integer.parseInt(c[1]), ast.contents().asChoice().getChoiceIndex());
			assertEquals(c[2], ast.wrapper().choice().toTokensStr());
		}
		// Without a minus sign the optional's ast is null.
		assertNull(parse(STATEMENT, "12").wrapper().choice().seq(0).opt().ast);
		assertEquals("-", parse(STATEMENT, "-1").wrapper().choice().seq(0).opt().toTokensStr());
	}

	/**
	 * The timeout stops the test if a repetition never ends.
	 */
	@Test(timeout = 10000)
	public void repeatStopsBeforeUntil() throws Exception {
		Syntax x = new ScannerLeaf('x');
		// until(x) stops the letters before x, so the sequence's own x can match it. The greedy
		// form eats x as a letter and then fails at index 2.
		Syntax untilX = branch("untilX", b -> b.sequence(b.repeat(LETTER).until(x), x));
		assertEquals("ab", parse(untilX, "abx").wrapper().seq(0).toTokensStr());
		Syntax greedy = branch("greedy", b -> b.sequence(b.repeat(LETTER), x));
		try {
			parse(greedy, "abx");
			fail();
		} catch (ParseException e) {
			assertEquals(2, e.index);
		}
		// a repeatee that matches without consuming ends the repetition
		Syntax digits = branch("digits", b -> b.sequence(b.repeat(b.optional(DIGIT)), LETTER));
		// An optional that matches nothing ends the repetition without adding a term, so "12a" has
		// just two terms.
		assertEquals("a", parse(digits, "a").getTokenImage());
		assertEquals(2, parse(digits, "12a").wrapper().seq(0).rep().terms().size());
	}

	@Test
	public void branchBuildsItsOwnAstClass() throws Exception {
		// A branch built from a class takes its name from the class's simple name and produces an
		// instance of it.
		Syntax num = new Syntax.Branch(Num.class) {
			@Override
			protected Syntax definition() {
				return repeat(DIGIT);
			}
		};
		Ast ast = parse(num, "42");
		assertTrue(ast instanceof Num);
		assertEquals("Num", ast.syntax().name());
	}

	@Test
	public void lookaheadGivesLeavesThatMayMatchFirstToken() {
		// SUM must start with a NUMBER, whose first leaf is DIGIT.
		assertEquals(new HashSet<>(Arrays.asList(DIGIT)), Syntax.lookahead(SUM));
		Set<String> names = new TreeSet<>();
		for (Syntax.Leaf leaf : Syntax.lookahead(STATEMENT)) {
			names.add(leaf.name());
		}
		// The set holds IDENT's letter, the keyword's first character "i", the optional '-', and
		// digit, because the optional may match nothing.
		assertEquals(new TreeSet<>(Arrays.asList("-", "digit", "i", "letter")), names);
	}

	@Test
	public void parserLeavesParseTokensMadeFromScannerAst() throws Exception {
		Syntax plus = new ScannerLeaf('+');
		Syntax space = branch("space", b -> b.repeat(new ScannerLeaf(' ')));
		Syntax scanner = branch("scanner", b -> b.repeat(branch("token", t -> t.choice(WORD, NUMBER, space, plus))));
		Syntax expression = branch("expression", b -> b.sequence(new ParserLeaf(WORD), new ParserLeaf(plus), new ParserLeaf(NUMBER)));

		// Only nodes of the listed syntaxes become tokens, so the spaces are dropped and three
		// tokens remain.
		TokenStream<ParserToken<?>> tokens = ParserToken.newTokenStream(parse(scanner, "ab + 12"), new HashSet<>(Arrays.asList(WORD, plus, NUMBER)));
		assertEquals(Arrays.asList("ab", "+", "12"), images(tokens.tokens().tokens()));
		// Each ParserLeaf matches a token made from its syntax, and the image joins the tokens
		// without the dropped spaces.
		assertEquals("ab+12", Ast.parse(expression, tokens).getTokenImage());

		try {
			Ast.parse(expression, ParserToken.newTokenStream(parse(scanner, "ab + cd"), new HashSet<>(Arrays.asList(WORD, plus, NUMBER))));
			fail();
		} catch (ParseException e) {
			// "cd" is a WORD token where a NUMBER is required.
			assertEquals("cd", e.errorToken().image());
		}
	}

	@Test
	public void symbolsMatchStringTokens() throws Exception {
		// valueOf returns this same instance for "=", so symbols are shared by their text.
		Syntax.Leaf.Symbol equals = new Syntax.Leaf.Symbol("=");
		Syntax name = new Syntax.Leaf("name") {
			@Override
			protected boolean matches(Token<?> token) {
				return token.image().matches("[a-z]+");
			}
		};
		Syntax assignment = branch("assignment", b -> b.sequence(name, equals, name));
		// Each string in the list is one token.
		Ast.Branch ast = parse(assignment, StringToken.newTokenManager(Arrays.asList("ab", "=", "cd")));
		List<Ast> terms = ast.terms();
		// A named leaf prints as its name plus the quoted image, while a symbol prints only its
		// text.
		assertEquals("name: 'ab'", Ast.toString(terms.get(0)));
		assertEquals("=", Ast.toString(terms.get(1)));
		assertSame(equals, Syntax.Leaf.Symbol.valueOf("="));
		try {
			parse(NUMBER, StringToken.newTokenManager(Arrays.asList("12")));
			fail();
		} catch (IllegalStateException e) {
			// a scanner leaf reads single characters only
		}
	}

	/**
	 * Collects token images in token order.
	 */
	static List<String> images(List<? extends Token<?>> tokens) {
		String[] result = new String[tokens.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = tokens.get(i).image();
		}
		return Arrays.asList(result);
	}
}
