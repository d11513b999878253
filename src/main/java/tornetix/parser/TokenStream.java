package tornetix.parser;

import java.io.Serializable;

/** Container of tokens that can be consumed one at a time */
public class TokenStream<T extends Token<?>> implements Serializable {

	private final TokenManager<T> manager;
	private int position;
	/**
	 * The greatest position from which a token was consumed, which tells how far parsing got after
	 * rollbacks.
	 */
	private int furthest;
	
	public TokenStream(TokenManager<T> tokens) {
		this.manager = tokens;
		this.position = 0;
		this.furthest = 0;
	}
	
	/** Set of tokens this stream represents */
	public TokenManager<T> tokens() {
		return this.manager;
	}
	
	/** Consumes and returns the next token */
	public T next() throws ParseException {
		if (isEndOfStream())
			throw new ParseException("unexpected end of token-stream.", this, index());
		// Recorded before the increment, so this is the index of the token being returned.
		furthest = Math.max(furthest, position);
		return this.manager.getToken(this.position++);
	}
	
	/** Jump back to given index */
	public void rollback(int index) {
		// No bounds check; callers pass positions they saved earlier from index().
		this.position = index;
	}
	
	/** Returns index of a token being processed */
	public int index() {
		return this.position;
	}
	
	/** Returns index of the furthest parse attempted */
	public int maxIndex() {
		return this.furthest;
	}

	/** Whether or not this stream has more tokens to consume */
	public boolean isEndOfStream() {
		// Equality only, so the position must never go past the size.
		return this.position == this.manager.size();
	}
}
