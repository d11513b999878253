/*
 * Tests Ast navigation over the SUM grammar from Grammar. Wrapper accessors (seq, rep, terms,
 * typed gets) step into sequence and repeat nodes, searchTowardRoot climbs ancestors, AstSelector
 * picks nodes in shallow or deep mode, and AstTraverser visits nodes in parent-first order.
 */
package tornetix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static tornetix.parser.Grammar.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AstTest {
	@Test
	public void wrappersWalkIntoSequencesAndRepeats() throws Exception {
		Ast.Branch sum = parse(SUM, "12+3+45");
		// SUM is a sequence of NUMBER then ADDENDS, so seq(1) is the repeated addends.
		Ast.Wrapper.Single addends = sum.wrapper().seq(1);
		assertEquals("12", sum.wrapper().seq(0).toTokensStr());
		// "+3+45" gives two addend terms.
		assertEquals(2, addends.rep().terms().size());
		// Inside an addend, seq(0) is the '+' and seq(1) is the number.
		assertEquals("45", addends.rep().terms().get(1).seq(1).toTokensStr());
		Ast.Branch number = addends.rep(Ast.Branch.class).get(1).wrapper().seq(1, Ast.Branch.class);
		// Each call starts above the node it is called on, so three steps from the last number
		// pass addend and addends and reach sum.
		assertSame(sum, number.searchTowardRoot(Ast.Syntactic.class).searchTowardRoot(Ast.Syntactic.class).searchTowardRoot(Ast.Syntactic.class));
		// A wrapper over null gives empty terms instead of throwing.
		assertEquals(0, new Ast.Wrapper.Single(null).seq(0).rep().terms().size());
	}

	@Test
	public void shallowSelectionStopsAtMatchesDeepGoesOn() throws Exception {
		Ast.Branch sum = parse(SUM, "12+3+45");
		List<String> shallow = new ArrayList<>();
		for (Ast ast : new AstSelector.BySyntax(AstSelector.Mode.SHALLOW, NUMBER, ADDEND).selectDescendants(sum)) {
			shallow.add(ast.syntax().name() + ":" + ast.getTokenImage());
		}
		// SHALLOW does not look inside a match, so the numbers within each addend are not listed;
		// results follow token order.
		assertEquals(Arrays.asList("number:12", "addend:+3", "addend:+45"), shallow);
		List<String> deep = new ArrayList<>();
		for (Ast ast : new AstSelector.BySyntax(AstSelector.Mode.DEEP, NUMBER, ADDEND).selectDescendants(sum)) {
			deep.add(ast.syntax().name() + ":" + ast.getTokenImage());
		}
		// DEEP keeps searching inside each match, so each addend is followed by its number.
		assertEquals(Arrays.asList("number:12", "addend:+3", "number:3", "addend:+45", "number:45"), deep);
	}

	@Test
	public void traverserVisitsParentsBeforeChildren() throws Exception {
		final List<String> visited = new ArrayList<>();
		new AstTraverser() {
			@Override
			protected void process(Ast target) {
				visited.add(target.syntax().name());
			}
		}.traverse(parse(SUM, "1+2"));
		// Each node comes before its children, and the '+' leaf appears under its own name.
		assertEquals(Arrays.asList("sum", "number", "digit", "addends", "addend", "+", "number", "digit"), visited);
		assertEquals("1+2", Ast.toTokensStr(parse(SUM, "1+2")));
		// "1+2" gives three tokens, one per character.
		assertEquals(3, Ast.tokens(parse(SUM, "1+2")).size());
	}
}
