/*
 * Base for serializable messages a client sends; each gets an id from a counter shared across the
 * JVM, and the server runs Sync requests for a reply or Async ones for none.
 */
package tornetix.net.serviceframework;

import java.io.Serializable;

public abstract class Request implements Serializable {
	private static long nextId = 0L;
	
	private static synchronized long allocateId(){
		return nextId++;
	}
	
	private final long id;
	
	protected Request() {
		id = allocateId();
	}
	
	public final long getId() {
		return id;
	}
	
	protected abstract String getStringExpression();
	
	public static abstract class Sync<T extends Response> extends Request {
		protected Sync() {}
		
		protected abstract T process(Server.Session session);
	}
	
	public static abstract class Async extends Request {
		protected Async() {}
		
		protected abstract void process(Server.Session session);
	}
}
