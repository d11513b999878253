package tornetix.parser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Grammatical rule for scanning or parsing input string */
public abstract class Syntax {

	/** Returns set of Syntax.Leaf that may match the first token given to the syntax's parse method */
	public static Set<Leaf> lookahead(Syntax syntax) {
		// The visited set is shared across the whole walk, so a syntax reached twice contributes
		// its leaves only once.
		return collectLookahead(new HashSet(), syntax);
	}
	
	// collects the leaves that can match the first token of the syntax
	private static Set<Leaf> collectLookahead(Set<Syntax> visited, Syntax syntax) {
		// prevent infinite recursion
		if (visited.contains(syntax))
			return Collections.emptySet();
		// Marked before recursing so a rule that refers back to itself returns empty instead of
		// looping.
		visited.add(syntax); // mark as visited
		
		Set<Leaf> lookahead = new HashSet<Leaf>();
		if (syntax instanceof Leaf) {
			lookahead.add((Leaf)syntax);
		}
		else if (syntax instanceof Branch) {
			// Calls definition directly instead of using the cached result of parse, so a
			// definition that builds new objects returns fresh ones here.
			lookahead.addAll(collectLookahead(visited, ((Branch)syntax).definition()));
		}
		else if (syntax instanceof Choice) {
			for (Syntax option : ((Choice)syntax).choices)
				lookahead.addAll(collectLookahead(visited, option));
		}
		else if (syntax instanceof Except) {
			// Only the main syntax counts; the excepted syntax only rejects matches and never adds
			// leaves.
			lookahead.addAll(collectLookahead(visited, ((Except)syntax).syntax));
		}
		else if (syntax instanceof Repeat) {
			lookahead.addAll(collectLookahead(visited, ((Repeat)syntax).repeatee));
		}
		else if (syntax instanceof Sequence) {
			for (Syntax element : ((Sequence)syntax).elements) {
				lookahead.addAll(collectLookahead(visited, element));
				// Scanning stops at the first non-Optional element, because it must match before
				// later elements can see the first token.
				if (!Optional.class.isInstance(element))
					break;
			}
		}
		else if (syntax instanceof Optional) {
			lookahead.addAll(collectLookahead(visited, ((Optional)syntax).option));
		}
		else {
			// Any Syntax subtype not listed above is unsupported here.
			throw new RuntimeException();
		}
		return lookahead;
	}
		
	private final String name;
	
	public Syntax(String name) {
		this.name = name;
	}
	
	public String name() {
		return name;
	}

	/** Given a token stream, create a node (or leaf) that optionally has sub-nodes (or sub-leaves) */
	public abstract Ast parse(TokenStream<?> stream) throws ParseException;
	
	public abstract Object evaluate(Ast ast);
	
	/** Syntax leaf that matches one token */
	public static abstract class Leaf extends Syntax {
		
		public Leaf(String name) {
			super(name);
		}
		
		@Override
		public Ast parse(TokenStream<?> stream) throws ParseException {
			// End of stream is a plain mismatch here rather than an error, so a Choice can go on
			// to try other options.
			if (stream.isEndOfStream())
				return null;
			// The position is saved so a failed match leaves the stream unchanged.
			final int start = stream.index();
			final Token<?> token = stream.next();
			if (matches(token)) {
				return newAst(token);
			}
			else {
				stream.rollback(start);
				return null;
			}
		}

		protected abstract boolean matches(Token<?> token);

		/** Generate new Ast */
		protected Ast newAst(Token<?> token) {
			return new Ast.Leaf(this, token);
		}
		
		@Override
		public Token<?> evaluate(Ast ast) {
			return ((Ast.Leaf)ast).token();
		}
		
		/** Syntax leaf that's matched by one symbolic character */
		public static class Symbol extends Leaf {

			private static final List<Symbol> symbols = new ArrayList<Symbol>();
			
			public Symbol(String symbol) {
				super(symbol);
				// Every Symbol created, including each ScannerLeaf, is kept in this static list,
				// and valueOf returns the first one with a given name.
				Symbol.symbols.add(this);
			}
			
			@Override
			protected boolean matches(Token<?> token) {
				return name().equals(token.image());
			}
			
			public static Symbol valueOf(String name) {
				for (Symbol symbol : symbols) {
					if (symbol.name().equals(name))
						return symbol;
				}
				return null;
			}
		}
	}
	
	/** Syntax branch */
	public static abstract class Branch extends Syntax {
		/** Constructor used to build Ast when parse is completed */
		private final Constructor<? extends Ast.Syntactic> astConstructor;
		
		private Syntax resolved;
		
		public Branch(String name) {
			this(name, null);
		}
		
		public Branch(Class<? extends Ast.Syntactic> astType) {
			this(astType.getSimpleName(), astType);
		}
		
		public Branch(String name, Class<? extends Ast.Syntactic> astType) {
			super(name);
			try {
				// The ast type must declare a (Syntax.Branch, Ast) constructor; otherwise
				// construction fails at once instead of at parse time.
				this.astConstructor = astType == null ? null :
					astType.getDeclaredConstructor(Syntax.Branch.class, Ast.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		@Override
		public Ast parse(TokenStream<?> stream) throws ParseException {
			// definition is evaluated lazily on the first parse
			if (resolved == null)
				resolved = definition();
			
			// On failure the inner syntax restores the stream position, so null here leaves it
			// unchanged.
			final Ast contents = resolved.parse(stream);
			return contents == null ? null : newAst(contents);
		}

		/** Generate new Ast */
		protected Ast.Syntactic newAst(Ast contents) {
			if (astConstructor == null)
				return new Ast.Syntactic(this, contents);
			else {
				try {
					return astConstructor.newInstance(this, contents);
				} catch (Exception e) {
					throw new RuntimeException(e);
				} 
			}
		}
		
		@Override
		public Object evaluate(Ast ast) {
			return null;
		}

		/** Returns the Syntax this Syntax represents */
		protected abstract Syntax definition();

		protected Sequence sequence(Syntax... sequence) {
			return new Sequence(this, sequence);
		}
		
		@Deprecated
		protected Choice option(Syntax... options) {
			return new Choice(this, options);
		}
		
		protected Choice choice(Syntax... options) {
			return new Choice(this, options);
		}
		
		protected Repeat repeat(Syntax repeatee) {
			return new Repeat(this, repeatee);
		}
		
		protected Optional optional(Syntax sequence) {
			return new Optional(this, sequence);
		}
	}

	public static abstract class IntermediateSyntax extends Syntax {

		private final Branch container;
		
		public IntermediateSyntax(Branch container) {
			// Intermediate syntaxes have no name; only leaves and branches are named.
			super(null);
			this.container = container;
		}
		
		/** Branch which contains the intermediate Syntax */ 
		protected Branch container() {
			return container;
		}
		
		@Override
		public Object evaluate(Ast ast) {
			throw new RuntimeException(); // should not be evaluated
		}
		
		public Except except(Syntax except) {
			return new Except(this, except);
		}
	}
	
	/** Syntax that matches given Syntax unless the except Syntax matches the same tokens */ 
	public static class Except extends IntermediateSyntax {
		private final Syntax syntax;
		private final Syntax except;
	
		public Except(Syntax syntax, Syntax except) {
			// Except has no container branch, so container() returns null for it.
			super(null);
			this.syntax = syntax;
			this.except = except;
		}
		
		@Override
		public Ast parse(TokenStream<?> stream) throws ParseException {
			final int start = stream.index();
			
			// The except syntax is tried first, so the leaves of the main match are the last ones
			// made for their tokens and Token.getAst gives the leaves of the returned result.
			final boolean excepted = except != null && except.parse(stream) != null;
			final int exceptEnd = stream.index();
			stream.rollback(start);
			
			// fail if syntax doesn't match
			final Ast result = syntax.parse(stream);
			if (result == null)
				return null;
			
			// fail if syntax matches with all tokens covered by except
			// The except syntax only rejects a match that ends at exactly the same token; a
			// shorter or longer except match is ignored.
			if (excepted && stream.index() == exceptEnd) {
				stream.rollback(start);
				return null;
			}
			
			return result;
		}
	}
	
	/** Syntax that parses a sequence of sub-syntax (conjunction of multiple Syntax) */ 
	public static class Sequence extends IntermediateSyntax {
		private final Syntax[] elements;
	
		public Sequence(Branch container, Syntax... sequence) {
			super(container);
			this.elements = sequence;
		}
		
		@Override
		public Ast.Sequence parse(TokenStream<?> stream) throws ParseException {
			final int start = stream.index();
			
			final List<Ast> results = new ArrayList<Ast>();
			for (Syntax element : elements) {
				final Ast ast = element.parse(stream);
				if (ast == null) {
					// Any failed element undoes the whole sequence, so a partial match consumes
					// nothing.
					stream.rollback(start);
					return null;
				}
				results.add(ast);
			}
			return new Ast.Sequence(container(), results);
		}
	}
	
	/** Syntax that optionally parses given Syntax */
	public static class Optional extends IntermediateSyntax {
		private final Syntax option;
		
		public Optional(Branch container, Syntax option) {
			super(container);
			this.option = option;
		}
		
		@Override
		public Ast.Optional parse(TokenStream<?> stream) throws ParseException {
			// Always succeeds; a failed option gives an Optional ast holding null and consumes
			// nothing.
			return new Ast.Optional(container(), option.parse(stream));
		}
	}
	
	/** Syntax that tests multiple alternative Syntax before success */
	public static class Choice extends IntermediateSyntax {
		private final List<Syntax> choices;
		
		public Choice(Branch container, Syntax... options) {
			super(container);
			this.choices = Arrays.asList(options);
		}
		
		@Override
		public Ast.Choice parse(TokenStream<?> stream) throws ParseException {
			final int start = stream.index();
			
			// The first choice that matches wins, in order, so earlier options take priority even
			// if a later one would match more tokens.
			for (int i=0; i < this.choices.size(); ++i) {
				final Syntax choice = this.choices.get(i);
				final Ast ast = choice.parse(stream);
				if (ast != null) {
					// The index of the matched choice is stored so the result can tell which
					// option matched.
					return new Ast.Choice(container(), i, ast);
				}
			}
			// back to beginning if none matched
			stream.rollback(start);
			return null;
		}
	}
	
	/** Syntax that parses given Syntax one or more times */
	public static class Repeat extends IntermediateSyntax {
		private final Syntax repeatee;
		private Syntax until;
		
		public Repeat(Branch container, Syntax repeatee) {
			super(container);
			this.repeatee = repeatee;
		}
		
		@Override
		public Ast.Repeat parse(TokenStream<?> stream) throws ParseException {
			final List<Ast> asts = new ArrayList<Ast>();
			while (true) {
				final int pos = stream.index();
				if (this.until != null) {
					// The until syntax only looks ahead: it stops repetition before a match and
					// never consumes tokens.
					final Ast untilAst = this.until.parse(stream);
					// rollback before checking if until-matched
					stream.rollback(pos);
					if (untilAst != null) {
						break;
					}
				}
				final Ast ast = repeatee.parse(stream);
				if (ast == null) {
					stream.rollback(pos);
					break;
				}
				// A match that consumes nothing ends the repetition; it counts only as the first.
				if (stream.index() == pos) {
					if (asts.size() == 0) asts.add(ast);
					break;
				}
				asts.add(ast);
			}
			// Zero matches count as failure, giving one-or-more semantics.
			if (asts.size() == 0)
				return null;
			else
				return new Ast.Repeat(container(), asts);
		}
		
		public Repeat until(Syntax syntax) {
			this.until = syntax;
			return this;
		}
	}
}
