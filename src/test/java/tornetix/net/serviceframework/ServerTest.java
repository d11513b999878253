/*
 * Runs a real Server on a free local port, with an address pattern and a recording logger, and
 * talks to it through Client. RememberRequest stores a word in a per-session list, RecallRequest
 * returns the server's Greeting plus the session's words, FailRequest throws on the server, and
 * NoteRequest carries a value the server refuses. The tests check that async and sync requests on
 * one session are handled in order and that a failing async request does not end the session. They
 * also cover many threads sharing one client, refusal of disallowed classes, and refusal of
 * connections whose address does not match the pattern.
 */
package tornetix.net.serviceframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import tornetix.logger.Logger;

public class ServerTest {
	/**
	 * Keeps messages instead of printing them. The list is synchronized because server threads log
	 * while the test thread reads.
	 */
	static class RecordingLogger extends Logger {
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void log(String message) {
			messages.add(message);
		}

		/**
		 * Polls up to 100 times with 50 ms pauses, about 5 seconds, for any message ending with
		 * the suffix.
		 */
		boolean await(String suffix) throws InterruptedException {
			for (int i = 0; i < 100; i++) {
				// Iterating a synchronized list must hold its lock, or a concurrent add could
				// break the iteration.
				synchronized (messages) {
					for (String message : messages) {
						if (message.endsWith(suffix)) return true;
					}
				}
				Thread.sleep(50);
			}
			return false;
		}
	}

	static class Greeting {
		final String text;

		Greeting(String text) {
			this.text = text;
		}
	}

	static class TextResponse extends Response {
		final String text;

		TextResponse(Request.Sync<?> request, String text) {
			super(request);
			this.text = text;
		}
	}

	/** Async: remembers a word in the session */
	static class RememberRequest extends Request.Async {
		final String word;

		RememberRequest(String word) {
			this.word = word;
		}

		@Override
		protected String getStringExpression() {
			return "remember " + word;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void process(Server.Session session) {
			// Session extensions are looked up by class, so the first remember creates the list
			// and later ones append to it.
			if (!session.hasExtFunc(ArrayList.class)) session.addExtFunc(new ArrayList<String>());
			session.getExtFunc(ArrayList.class).add(word);
		}
	}

	/** Sync: the server's greeting and the session's words */
	static class RecallRequest extends Request.Sync<TextResponse> {
		@Override
		protected String getStringExpression() {
			return "recall";
		}

		@Override
		protected TextResponse process(Server.Session session) {
			// The greeting comes from the server's extensions and the word list from the
			// session's, so one reply proves both reach process.
			return new TextResponse(this, session.getServer().getExtFunc(Greeting.class).text + " " + session.getExtFunc(ArrayList.class));
		}
	}

	/** Async: fails on the server */
	static class FailRequest extends Request.Async {
		@Override
		protected String getStringExpression() {
			return "fail";
		}

		@Override
		protected void process(Server.Session session) {
			throw new IllegalStateException("fail");
		}
	}

	/** A value of a class that the server does not read by default */
	static class Note implements Serializable {
	}

	/** Sync: carries a note */
	static class NoteRequest extends Request.Sync<TextResponse> {
		/**
		 * Declared as Object, so the request's serialized form carries a Note instance.
		 */
		final Object note = new Note();

		@Override
		protected String getStringExpression() {
			return "note";
		}

		@Override
		protected TextResponse process(Server.Session session) {
			return new TextResponse(this, "read");
		}
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed so the server can take
	 * the port.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test(timeout = 20000)
	public void clientSendsSyncAndAsyncRequestsToSession() throws Exception {
		RecordingLogger logger = new RecordingLogger();
		int port = freePort();
		// The pattern admits only the loopback address; the second test uses a pattern that
		// rejects it.
		Server server = new Server(port, "127\\.0\\.0\\.1", logger);
		server.addExtFunc(new Greeting("hello"));
		server.setRequestLoggingEnabled(true);
		server.start();
		try {
			Client client = new Client(InetAddress.getLoopbackAddress(), port);
			RememberRequest remember = new RememberRequest("a");
			client.sendRequest(remember);
			// The failing request sits between the two remembers. Getting "[a, b]" back shows that
			// the session survived it and that earlier async requests ran before the sync one.
			client.sendRequest(new FailRequest());
			client.sendRequest(new RememberRequest("b"));
			RecallRequest recall = new RecallRequest();
			assertEquals("hello [a, b]", client.sendRequest(recall).text);
			// The test expects async requests to be logged with "+", the id and the string
			// expression, and sync requests with "-" and the id.
			assertTrue(logger.await("\t+ " + remember.getId() + " remember a"));
			assertTrue(logger.await("\t- " + recall.getId()));
			// Ending the session is logged, which is what the next await waits for.
			client.terminateSession();
			assertTrue(logger.await("\tsession terminated."));

			// requests from several threads on one client
			Client shared = new Client(InetAddress.getLoopbackAddress(), port);
			List<Thread> threads = new ArrayList<>();
			List<String> failures = Collections.synchronizedList(new ArrayList<String>());
			// Four threads each send 100 remember/recall pairs through one client; any IOException
			// is collected and must not occur.
			for (int i = 0; i < 4; i++) {
				Thread thread = new Thread(() -> {
					try {
						for (int j = 0; j < 100; j++) {
							shared.sendRequest(new RememberRequest("w"));
							shared.sendRequest(new RecallRequest());
						}
					} catch (IOException e) {
						failures.add(e.toString());
					}
				});
				threads.add(thread);
				thread.start();
			}
			for (Thread thread : threads) thread.join();
			assertEquals(Collections.emptyList(), failures);

			// a request carrying a class outside the allowed ones ends the session
			try {
				// A fresh client's NoteRequest must fail with IOException, because the session
				// ends when the disallowed class is read.
				new Client(InetAddress.getLoopbackAddress(), port).sendRequest(new NoteRequest());
				fail();
			} catch (IOException e) {
			}
		} finally {
			server.close();
		}
	}

	@Test(timeout = 20000)
	public void serverClosesConnectionsFromAddressesOutsidePattern() throws Exception {
		RecordingLogger logger = new RecordingLogger();
		int port = freePort();
		// Only 10.x addresses are allowed, so the loopback client is refused.
		Server server = new Server(port, "10\\..*", logger);
		server.start();
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			// The server closes the refused connection at once, so the first read sees end of
			// stream (-1).
			assertEquals(-1, socket.getInputStream().read());
			assertTrue(logger.await("access denied: /127.0.0.1"));
			try {
				new Client(InetAddress.getLoopbackAddress(), port).sendRequest(new RecallRequest());
				fail();
			} catch (IOException e) {
			}
		} finally {
			server.close();
		}
	}
}
