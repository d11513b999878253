/*
 * Base for replies; copying the request's id lets the client match each reply to its waiting
 * caller.
 */
package tornetix.net.serviceframework;

import java.io.Serializable;

public abstract class Response implements Serializable {
	private final long id;
	
	protected Response(Request.Sync request) {
		this.id = request.getId();
	}
	
	public final long getId() {
		return id;
	}
}
