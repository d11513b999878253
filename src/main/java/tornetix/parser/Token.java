/*
 * Base for tokens that append themselves to a TokenManager when constructed, take their list
 * position as index, and reach neighbouring tokens through that manager. Each token can also hold
 * the leaf AST set for it within the package.
 */
package tornetix.parser;

import java.io.Serializable;
import java.util.List;

/** Source code token */
public abstract class Token<T extends Token<T>> implements Serializable {
	
	public static String tokensStr(List<? extends Token<?>> tokens) {
		final StringBuilder builder = new StringBuilder();
		for (Token<?> token : tokens)
			builder.append(token.image());
		return builder.toString();
	}
	
	/** Token's source code image */
	public abstract String image();
	
	/** The container (token manager) */
	public final TokenManager<T> manager;
	
	/** Index of this token in its container */
	public final int index;
	
	/** Leaf AST */
	private Ast.Leaf leaf;
	
	public Token(TokenManager<T> manager) {
		this.manager = manager;
		// Read before addToken, so the first token gets 0 and each later one its exact list
		// position.
		this.index = manager.tokens().size();
		((TokenManager) manager).addToken(this);
	}
	
	public T previous() {
		// Returns null at index 0 instead of reading index -1.
		return this.index == 0 ? null : manager.getToken(this.index-1);
	}
	
	public T next() {
		return this.index+1 < manager.size() ? manager.getToken(this.index+1) : null;
	}
	
	void setAst(Ast.Leaf ast) {
		this.leaf = ast;
	}
	
	public Ast.Leaf getAst() {
		return this.leaf;
	}
}
