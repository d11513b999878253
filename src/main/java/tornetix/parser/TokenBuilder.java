package tornetix.parser;

import java.util.List;

/** Builder for TokenManager */
public abstract class TokenBuilder<T extends Token<?>, U> {

	void buildTokens(TokenManager<T> manager, List<U> elements) {
		for (U element : elements) {
			// The result is dropped because each token's constructor adds itself to the manager.
			newToken(manager, element);
		}
	}

	/**
	 * Token builder function
	 *
	 * U is the unit of whatever token, such as char, string, AST
	 */
	protected abstract T newToken(TokenManager<T> manager, U element);

	public TokenManager<T> newTokenManager(List<U> elements) {
		// The manager fills itself through the builder while it is being constructed.
		return new TokenManager(this, elements);
	}
}
