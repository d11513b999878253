package tornetix.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Token container */
public class TokenManager<T extends Token<?>> {

	private List<T> tokens = new ArrayList<T>();
	
	public <U> TokenManager(TokenBuilder<T, U> builder, List<U> elements) {
		// Tokens are added during construction, so the manager is full once the constructor
		// returns.
		builder.buildTokens(this, elements);
	}
	
	/** Add token to the list of buffered tokens */
	protected void addToken(T token) {
		this.tokens.add(token);
	}
	
	/** Returns size of the buffered tokens */
	public int size() {
		return this.tokens.size();
	}
	
	/** Returns all tokens buffered */
	public List<T> tokens() {
		// A read-only view of the live list, so later additions show through it.
		return Collections.unmodifiableList(this.tokens);
	}
	
	public T getToken(int index) {
		return this.tokens.get(index);
	}
	
	/** Creates new token stream using un-modified collection of tokens */
	public TokenStream<T> newTokenStream() {
		return new TokenStream<T>(this);
	}
}
