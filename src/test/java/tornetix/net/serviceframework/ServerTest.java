package tornetix.net.serviceframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import tornetix.logger.Logger;

public class ServerTest {
	static class RecordingLogger extends Logger {
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void log(String message) {
			messages.add(message);
		}

		boolean await(String suffix) throws InterruptedException {
			for (int i = 0; i < 100; i++) {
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
			return new TextResponse(this, session.getServer().getExtFunc(Greeting.class).text + " " + session.getExtFunc(ArrayList.class));
		}
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void clientSendsSyncAndAsyncRequestsToSession() throws Exception {
		RecordingLogger logger = new RecordingLogger();
		int port = freePort();
		Server server = new Server(port, "127\\.0\\.0\\.1", logger);
		server.addExtFunc(new Greeting("hello"));
		server.setRequestLoggingEnabled(true);
		server.start();
		try {
			Client client = new Client(InetAddress.getLoopbackAddress(), port);
			RememberRequest remember = new RememberRequest("a");
			client.sendRequest(remember);
			client.sendRequest(new RememberRequest("b"));
			RecallRequest recall = new RecallRequest();
			assertEquals("hello [a, b]", client.sendRequest(recall).text);
			assertTrue(logger.await("\t+ " + remember.getId() + " remember a"));
			assertTrue(logger.await("\t- " + recall.getId()));
			client.terminateSession();
			assertTrue(logger.await("\tsession terminated."));
		} finally {
			server.close();
		}
	}

	@Test
	public void serverClosesConnectionsFromAddressesOutsidePattern() throws Exception {
		RecordingLogger logger = new RecordingLogger();
		int port = freePort();
		Server server = new Server(port, "10\\..*", logger);
		server.start();
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			assertEquals(-1, socket.getInputStream().read());
			assertTrue(logger.await("access denied: /127.0.0.1"));
		} finally {
			server.close();
		}
	}
}
