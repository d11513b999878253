/*
 * Collects nodes below a branch that a predicate matches, in pre-order; SHALLOW stops at a matched
 * node while DEEP also searches inside it, and BySyntax matches by syntax.
 */
package tornetix.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AstSelector {
	public final Mode mode;
	public AstSelector(Mode mode) {
		this.mode = mode;
	}
	
	public abstract boolean matches(Ast ast);
	
	public static enum Mode {
		SHALLOW,
		DEEP,
	}
	
	/**
	 * The ancestor itself is never tested. With DEEP, a match nested in another match is listed
	 * after it; with SHALLOW, only the outer one is.
	 */
	public List<Ast> selectDescendants(Ast.Branch ancestor) {
		List<Ast> descendants = new ArrayList<Ast>();
		for(Ast child : ancestor.terms()) {
			if(child == null) continue;
			if(this.matches(child)) {
				descendants.add(child);
				if(this.mode == Mode.SHALLOW) continue;
			}
			if(child instanceof Ast.Branch){
				descendants.addAll(this.selectDescendants((Ast.Branch)child));
			}
		}
		return descendants;
	}
	
	public static class BySyntax extends AstSelector {
		private final Set<Syntax> selecteeSyntaxes;
		public BySyntax(Mode mode, Syntax... selecteeSyntax) {
			this(mode, Arrays.asList(selecteeSyntax));
		}
		public BySyntax(Mode mode, Collection<Syntax> selecteeSyntax) {
			super(mode);
			// Copied into a set, so duplicates collapse.
			this.selecteeSyntaxes = new HashSet<Syntax>(selecteeSyntax);
		}
		@Override
		public boolean matches(Ast ast) {
			return this.selecteeSyntaxes.contains(ast.syntax());
		}
	}
}
