/*
 * Wraps each string of a list as one token, kept in a TokenManager in list order and readable
 * through a TokenStream.
 */
package tornetix.parser;

import java.util.List;

/** String token from source code */
public class StringToken extends Token<StringToken> {

	public static TokenStream<StringToken> newTokenStream(List<String> strs) {
		return newTokenManager(strs).newTokenStream();
	}
	
	public static TokenManager<StringToken> newTokenManager(List<String> strs) {
		return newTokenBuilder().newTokenManager(strs);
	}
	
	public static TokenBuilder<StringToken, String> newTokenBuilder() {
		return new TokenBuilder<StringToken, String>() {
			@Override
			public StringToken newToken(TokenManager<StringToken> tokens, String str) {
				// Construction alone registers the token in the manager; buildTokens ignores the
				// returned value.
				return new StringToken(tokens, str);
			}
		};
	}
	
	private final String image;

	public StringToken(TokenManager<StringToken> tokens, String str) {
		super(tokens);
		this.image = str;
	}

	@Override
	public String image() {
		return image;
	}
}
