/*
 * Parse-tree nodes built by Syntax parsers: a Leaf wraps one token and links the token back to
 * itself, and a Branch holds an ordered list of child terms, possibly null, and becomes each
 * child's parent. Sequence, Optional, Choice and Repeat record grammar shape, while Syntactic
 * names a rule and shares its contents' child list. Static helpers check that parsing consumed the
 * whole stream, print trees and collect tokens. Wrapper navigates nested nodes and lets an absent
 * part travel along as null.
 */
package tornetix.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Ast {
	private final Syntax syntax;
	/**
	 * Set only by the Branch constructor that adopts this node; stays null for a root and for a
	 * Syntactic's contents node.
	 */
	private Ast parent;
	
	public Ast(Syntax syntax) {
		this.syntax = syntax;
	}
	
	public abstract List<Token<?>> getTokens();
	public abstract String getTokenImage();
	
	public Syntax syntax() { return syntax; }
	public Ast parent() { return parent; }
	
	public Wrapper.Single wrapper() {
		return new Wrapper.Single(this);
	}
	
	/**
	 * Class.cast throws ClassCastException when the node is of another kind.
	 */
	public Sequence asSequence() {
		return Sequence.class.cast(this);
	}
	
	public Optional asOptional() {
		return Optional.class.cast(this);
	}
	public Choice asChoice() {
		return Choice.class.cast(this);
	}
	public Repeat asRepeat() {
		return Repeat.class.cast(this);
	}
	public Leaf asLeaf() {
		return Leaf.class.cast(this);
	}
	
	/**
	 * Checks only ancestors, not this node, and returns the nearest one of the class, or null at
	 * the root.
	 */
	public <T extends Ast> T searchTowardRoot(Class<T> syntacticClass) {
		if(parent() == null) return null;
		if(syntacticClass.isInstance(parent())) {
			return syntacticClass.cast(parent());
		}
		return parent().searchTowardRoot(syntacticClass);
	}
	
	public Object evaluate() {
		return syntax().evaluate(this);
	}

	public static Ast parse(Syntax syntax, TokenStream<?> tokenStream) throws ParseException {
		Ast result = syntax.parse(tokenStream);
		// Parsing may succeed on a prefix; leftover tokens make the whole parse fail, reported at
		// the token at maxIndex.
		if(tokenStream.isEndOfStream()){
			return result;
		}
		else{
			tokenStream.next();
			int maxIndex = tokenStream.maxIndex();
			Token<?> token = tokenStream.tokens().getToken(maxIndex);
			throw new ParseException("index:" + maxIndex + " '" + token.image() + "'", tokenStream, maxIndex);
		}
	}

	public static void dump(String indent, Ast ast, Renderer renderer){
		// Pre-order: each node's line comes before its children, indented two more spaces per
		// level.
		System.out.println(indent + "- " + renderer.render(ast));
		if(ast instanceof Branch){
			for(Ast term : ((Branch)ast).terms()){
				if(term == null) continue;
				dump(indent + "  ", term, renderer);
			}
		}
	}

	public static interface Renderer {
		String render(Ast ast);
	}
	
	public static String toString(Ast ast) {
		if(ast instanceof Leaf) {
			// Symbol leaves print just their syntax name; other leaves add the image, as in name:
			// 'x'.
			if(ast.syntax() instanceof Syntax.Leaf.Symbol){
				return ast.syntax().name();
			}
			else{
				return ast.syntax().name() + ": '" + ((Leaf)ast).token().image() + "'";
			}
		}
		else if(ast instanceof Branch) {
			return ast.syntax() != null ? ast.syntax().name() : ast.getClass().getSimpleName();
		}
		else{
			throw new RuntimeException();
		}
	}
	
	public static String toTokensStr(Ast ast) {
		return Token.tokensStr(tokens(ast));
	}
	/**
	 * Collects leaf tokens left to right by recursion; a null node, such as an absent Optional's
	 * term, adds none.
	 */
	public static List<Token<?>> tokens(Ast ast) {
		List<Token<?>> result = new ArrayList<Token<?>>();
		if(ast instanceof Leaf){
			result.add(((Leaf)ast).token());
		}
		else if(ast instanceof Branch) {
			for(Ast term : ((Branch)ast).terms()){
				result.addAll(tokens(term));
			}
		}
		else if(ast == null){
		}
		else{
			throw new RuntimeException(ast.getClass().getName());
		}
		return result;
	}
	
	public static class Leaf extends Ast {
		private final Token<?> token;
		
		public Leaf(Syntax.Leaf syntax, Token<?> token) {
			super(syntax);
			this.token = token;
			// Back-link so code holding a token can reach its node.
			this.token.setAst(this);
		}
		public Token<?> token(){
			return token;
		}
		@Override
		public List<Token<?>> getTokens(){
			return Collections.singletonList(this.token);
		}

		@Override
		public String getTokenImage(){
			return token.image();
		}
	}
	
	public static abstract class Branch extends Ast {
		private final List<Ast> terms;
		protected Branch(Syntax.Branch syntax, List<Ast> terms) {
			super(syntax);
			this.terms = terms;
			// Null terms mark absent parts and stay in the list, keeping term indexes stable.
			for(Ast term : this.terms) {
				if(term == null) continue;
				term.parent = this;
			}
		}

		public List<Ast> terms() { return terms; }
		
		/**
		 * Left-to-right order, skipping null terms; any node that is neither Leaf nor Branch
		 * throws.
		 */
		public List<Ast.Leaf> getDescendantLeafs() {
			List<Ast.Leaf> leafs = new ArrayList<Ast.Leaf>();
			for(Ast term : terms()) {
				if(term == null){
					
				}
				else if(term instanceof Ast.Leaf) {
					Ast.Leaf leaf = (Ast.Leaf)term;
					leafs.add(leaf);
				}
				else if(term instanceof Ast.Branch) {
					Ast.Branch branch = (Ast.Branch)term;
					leafs.addAll(branch.getDescendantLeafs());
				}
				else{
					throw new RuntimeException();
				}
			}
			return leafs;
		}

		@Override
		public List<Token<?>> getTokens(){
			List<Token<?>> tokens = new ArrayList<Token<?>>();
			for(Ast.Leaf leaf : getDescendantLeafs()){
				tokens.add(leaf.token());
			}
			return tokens;
		}

		@Override
		public String getTokenImage()
		{
			StringBuilder builder = new StringBuilder();
			for(Ast term : terms()) {
				if(term == null) continue;
				builder.append(term.getTokenImage());
			}
			return builder.toString();
		}
	}
	
	public static class Syntactic extends Branch {
		public Syntactic(Syntax.Branch syntax, Ast contents) {
			super(syntax, termsOf(contents));
			this.contents = contents;
		}
		/**
		 * A Branch's list is shared, not copied, so the Branch constructor reassigns those
		 * children's parent to this Syntactic; the contents node itself gets no parent, and
		 * searchTowardRoot from a child skips it.
		 */
		private static List<Ast> termsOf(Ast ast){
			if(ast instanceof Leaf){
				return Collections.singletonList(ast);
			}
			else if(ast instanceof Branch){
				return ((Branch)ast).terms();
			}
			else{
				throw new RuntimeException();
			}
		}

		private final Ast contents;
		
		public Ast contents(){ return contents; }
	}
	
	public static class Sequence extends Branch {
		public Sequence(Syntax.Branch syntax, List<Ast> terms) {
			// Stores no syntax, as do Optional, Choice and Repeat, so syntax() is null here and
			// toString names the node by its class.
			super(null, terms);
		}
		
		public Ast term(int index) {
			return terms().get(index);
		}
	}
	
	public static class Optional extends Branch {
		public Optional(Syntax.Branch syntax, Ast term) {
			super(null, Collections.singletonList(term));
		}
		
		/**
		 * False when the optional part was absent, stored as a null term.
		 */
		public boolean isAppropriate() {
			return term() != null;
		}
		
		public Ast term() {
			return terms().get(0);
		}
	}
	
	public static class Choice extends Branch {
		private final int choiceIndex;

		public Choice(Syntax.Branch syntax, int choiceIndex, Ast term) {
			super(null, Collections.singletonList(term));
			this.choiceIndex = choiceIndex;
		}
		
		@Deprecated
		public int getOptionIndex(){
			return this.choiceIndex;
		}
		public int getChoiceIndex(){
			return this.choiceIndex;
		}
		
		public Ast term() {
			return terms().get(0);
		}
	}
	
	public static class Repeat extends Branch {
		public Repeat(Syntax.Branch syntax, List<Ast> terms) {
			super(null, terms);
		}
	}
	
	public static abstract class Wrapper {
		public static class Single extends Wrapper {
			/**
			 * Syntactic nodes are looked through, so navigation steps apply to the node they name.
			 */
			private static Ast unwrap(Ast ast) {
				return (ast instanceof Syntactic ? ((Syntactic)ast).contents() : ast);
			}

			public final Ast ast;
			public Single(Ast ast) {
				this.ast = ast;
			}
			
			public Single seq(int index) {
				// A null node yields a Single holding null instead of throwing, so a chain past an
				// absent part ends in null.
				return new Single(this.ast == null ? null : unwrap(ast).asSequence().term(index));
			}
			@SuppressWarnings("unchecked")
			public <T extends Ast> T seq(int index, Class<T> clazz) {
				return (T)this.seq(index).ast;
			}
			
			public Single opt() {
				return new Single(this.ast == null ? null : unwrap(ast).asOptional().term());
			}
			@SuppressWarnings("unchecked")
			public <T extends Ast> T opt(Class<T> clazz) {
				return (T)this.opt().ast;
			}
			
			public Single choice() {
				return new Single(this.ast == null ? null : unwrap(ast).asChoice().term());
			}
			@SuppressWarnings("unchecked")
			public <T extends Ast> T choice(Class<T> clazz) {
				return (T)this.choice().ast;
			}
			
			public Multi rep() {
				// On a null node this gives a Multi with no list, whose terms() is empty.
				return new Multi(this.ast == null ? null : unwrap(ast).asRepeat().terms());
			}

			public <T extends Ast> List<T> rep(Class<T> clazz) {
				return this.rep().terms(clazz);
			}
			
			public String toTokensStr() {
				return Ast.toTokensStr(ast);
			}
		}

		public static class Multi extends Wrapper {
			private final List<Ast> asts;
			public Multi(List<Ast> asts) {
				this.asts = asts;
			}
			
			public List<Single> terms() {
				List<Single> singles = new ArrayList<Single>();
				if(this.asts != null) for(Ast ast : this.asts) {
					singles.add(new Single(ast));
				}
				return singles;
			}
			
			@SuppressWarnings("unchecked")
			public <T extends Ast> List<T> terms(Class<T> clazz) {
				List<T> result = new ArrayList<T>();
				for(Single single : this.terms()) {
					result.add((T)single.ast);
				}
				return result;
			}
		}
		
		protected Wrapper(){}
	}
}
