/*
 * Holds the small grammars shared by the parser tests and the helpers that build them. leaf turns
 * a character predicate into a ScannerMatcherLeaf. branch turns a lambda into a Syntax.Branch
 * whose definition is the lambda applied to that branch, so the lambda can call the branch's
 * repeat, sequence and choice builders. parse tokenizes source text one character per token and
 * parses it from the given syntax into an Ast.Branch.
 */
package tornetix.parser;

import java.util.function.Function;
import java.util.function.IntPredicate;

/** Small grammars that the parser tests share */
class Grammar {
	static ScannerMatcherLeaf leaf(String name, IntPredicate predicate) {
		return new ScannerMatcherLeaf(name) {
			@Override
			protected boolean matches(char c) {
				return predicate.test(c);
			}
		};
	}

	/**
	 * The lambda runs only when definition() is called, so it reads the static grammar fields at
	 * that moment rather than when the branch is constructed.
	 */
	static Syntax.Branch branch(String name, Function<Syntax.Branch, Syntax> definition) {
		return new Syntax.Branch(name) {
			@Override
			protected Syntax definition() {
				return definition.apply(this);
			}
		};
	}

	// sum := number addends, addends := addend+, addend := '+' number, number := digit+
	static final Syntax DIGIT = leaf("digit", Character::isDigit);
	static final Syntax NUMBER = branch("number", b -> b.repeat(DIGIT));
	static final Syntax ADDEND = branch("addend", b -> b.sequence(new ScannerLeaf('+'), NUMBER));
	static final Syntax ADDENDS = branch("addends", b -> b.repeat(ADDEND));
	static final Syntax SUM = branch("sum", b -> b.sequence(NUMBER, ADDENDS));

	// items := item+, item := word | separator, separator := "\r\n" | ';'
	static final Syntax LETTER = leaf("letter", Character::isLetter);
	static final Syntax WORD = branch("word", b -> b.repeat(LETTER));
	/**
	 * A separator is either the two-character keyword or a single ';'.
	 */
	static final Syntax SEPARATOR = branch("separator", b -> b.choice(new ScannerKeyword("\r\n"), new ScannerLeaf(';')));
	/**
	 * The item branch is created inline and has no field of its own.
	 */
	static final Syntax ITEMS = branch("items", b -> b.repeat(branch("item", i -> i.choice(WORD, SEPARATOR))));

	static Ast.Branch parse(Syntax syntax, TokenManager<?> tokens) throws ParseException {
		// The cast assumes the top syntax is a branch, as all grammars here are.
		return (Ast.Branch)Ast.parse(syntax, tokens.newTokenStream());
	}

	static Ast.Branch parse(Syntax syntax, String source) throws ParseException {
		// Source text becomes scanner tokens of one character each.
		return parse(syntax, ScannerToken.newTokenManager(source));
	}
}
