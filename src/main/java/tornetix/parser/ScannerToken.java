/*
 * Turns a string into one token per char, held in a TokenManager in string order, with a
 * TokenStream over those tokens as the usual entry point.
 */
package tornetix.parser;

import java.util.ArrayList;
import java.util.List;

/** Character token from source code */
public class ScannerToken<T extends ScannerToken<T>> extends Token<T> {
	
	public static TokenStream<ScannerToken<?>> newTokenStream(String str) {
		return newTokenManager(str).newTokenStream();
	}
	
	public static TokenManager<ScannerToken<?>> newTokenManager(String str) {
		return newTokenBuilder().newTokenManager(toCharList(str));
	}

	public static TokenBuilder<ScannerToken<?>, Character> newTokenBuilder() {
		return new TokenBuilder<ScannerToken<?>, Character>() {
			@Override
			public ScannerToken<?> newToken(TokenManager<ScannerToken<?>> tokens, Character c) {
				return new ScannerToken(tokens, c);
			}
		};
	}
	
	public static List<Character> toCharList(String str) {
		List<Character> chars = new ArrayList<>();
		// Each UTF-16 char becomes its own element, so a supplementary character yields two
		// tokens.
		for (char c : str.toCharArray())
			chars.add(c);
		return chars;
	}
	
	public final char value;

	/**
	 * The superclass constructor appends the token to the manager at the next index.
	 */
	public ScannerToken(TokenManager<T> tokens, char c) {
		super(tokens);
		this.value = c;
	}

	@Override
	public String image() {
		return Character.toString(value);
	}
}
