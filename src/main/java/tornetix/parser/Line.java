/*
 * Tokens kept in add order; only package code adds, and tokens() exposes the live list.
 */
package tornetix.parser;

import java.util.ArrayList;
import java.util.List;

public class Line<T extends Token<?>> {
	private final List<T> tokens = new ArrayList<T>();
	void add(T token) {
		this.tokens.add(token);
	}
	public List<T> tokens() {
		return this.tokens;
	}
}
