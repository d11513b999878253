package tornetix.parser;

public class ParseException extends Exception {
	/** Token stream in which exception occured */
	public final TokenStream<?> tokens; 
	/** index at or around which the exception occured */
	public final int index;
	
	public ParseException(String message, TokenStream<?> tokens, int index) {
		// The prefix is added to every message, so callers see "parse failed, " before their own
		// text.
		super("parse failed, " + message);
		this.tokens = tokens;
		this.index = index;
	}
	
	/** Returns token at which the exception occured */
	public Token<?> errorToken() {
		// An index at the end of the tokens has no token, so null is returned instead of
		// indexing past the list.
		return this.index < tokens.tokens().size() ? tokens.tokens().getToken(this.index) : null;
	}
}
