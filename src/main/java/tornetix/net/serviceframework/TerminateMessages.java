/*
 * A built-in request and reply that end a session: the server's reader and the client's reader
 * both stop after passing one on.
 */
package tornetix.net.serviceframework;

class TerminateMessages {
	static class TerminateRequest extends Request.Sync<TerminateResponse> {
		@Override
		protected String getStringExpression() {
			return "terminate session";
		}
		
		@Override
		protected TerminateResponse process(Server.Session session) {
			return new TerminateResponse(this);
		}
	}
	
	static class TerminateResponse extends Response {
		TerminateResponse(TerminateRequest request) {
			super(request);
		}
	}
}
