/*
 * Accepts socket connections on a port, admits only hosts whose address matches a pattern, and
 * runs a Session for each. A Session's reader thread deserializes requests through a class filter
 * and queues them. Its writer thread takes them in order, runs each against the session, and
 * serializes any reply. The server and each session also keep a registry of helper objects keyed
 * by class, and session log lines carry the session number.
 */
package tornetix.net.serviceframework;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import tornetix.logger.Logger;

public class Server {
	public static class Session {
		/**
		 * Static, so session numbers run 0, 1, 2 across every Server in the JVM.
		 */
		private static int sessionCount = 0;
		private static synchronized int nextSessionNumber() {
			return sessionCount++;
		}
		
		private final int number;
		
		private final Server server;
		private final Socket socket;
		private volatile boolean running;
		/**
		 * Unbounded handoff from reader to writer, so put never waits on a slow writer.
		 */
		private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
		private Thread reader;
		private Thread writer;
		private ObjectInputStream inputStream;
		private ObjectOutputStream outputStream;
		
		protected Session(Server server, Socket socket) {
			this.number = nextSessionNumber();
			this.server = server;
			this.socket = socket;
		}
		
		int getNumber() {
			return number;
		}
		
		/**
		 * Throws if already running. The output stream is created here on the caller's thread, in
		 * the writer's initializer, before either thread starts.
		 */
		final synchronized void start() throws IOException {
			if(isRunning()) throw new IllegalStateException();

			running = true;
			reader = new Thread() {
				@Override
				public void run() {
					try {
						inputStream = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
						// Callbacks with no class, such as depth or reference checks, stay
						// UNDECIDED; every class named in the stream must pass isAllowedClass or
						// readObject fails.
						inputStream.setObjectInputFilter(info -> info.serialClass() == null ? ObjectInputFilter.Status.UNDECIDED
								: server.isAllowedClass(info.serialClass()) ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
					while(socket.isClosed() == false) {
						Request request;
						try {
							request = (Request)inputStream.readObject();
						} catch (Exception e) {
							// Any read failure, including a rejected class, ends the loop just as
							// a terminate request does.
							e.printStackTrace();
							break;
						}
						enqueue(request);
						if(request instanceof TerminateMessages.TerminateRequest) break;
					}
					// terminate() joins the reader, so it runs on a new thread; called from here
					// it would wait for itself forever.
					new Thread() {
						public void run() {
							try {
								terminate();
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						};
					}.start();
				}
				
				private void enqueue(Request request) {
					if(server.isRequestLoggingEnabled()) {
						// Logged as '+ id expression' when queued; the writer logs '- id' once
						// processing ends, so the two lines pair by id.
						logMessage("+ " + request.getId() + " " + request.getStringExpression());
					}
					try {
						requests.put(request);
					} catch (InterruptedException e) {
					}
				}
			};
			writer = new Thread() {
				{
					outputStream = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				}
				
				@Override
				public void run() {
					// Keeps draining after terminate clears running, so requests already queued,
					// the terminate request included, are still processed and answered.
					while(isRunning() || requests.size() > 0) {
						Request request;
						try {
							request = requests.take();
						} catch (InterruptedException e) {
							// terminate interrupts this thread to wake a blocked take; the loop
							// condition then decides whether to stop.
							continue;
						}
						process(request);
					}
				}
				
				@SuppressWarnings("unchecked")
				private void process(Request request) {
					try{
						if(request instanceof Request.Sync<?>) {
							Request.Sync<?> syncRequest = (Request.Sync<?>)request;
							Response response = syncRequest.process(Session.this);
							sendResponse(response);
						}
						else if(request instanceof Request.Async) {
							Request.Async asyncRequest = (Request.Async)request;
							asyncRequest.process(Session.this);
						}
						else{
							throw new RuntimeException("unknown request type: " + request.getClass().getName());
						}
					}catch(Throwable t){
						logError(t);
					}
					if(server.isRequestLoggingEnabled()) {
						logMessage("- " + request.getId());
					}
				}
			};
			reader.start();
			writer.start();
		}
		
		private void sendResponse(Response response) {
			try {
				outputStream.writeObject(response);
				outputStream.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		public Server getServer() {
			return this.server;
		}
		
		public void logMessage(String message) {
			server.logMessage("[" + getNumber() + "]\t" + message);
		}
		
		public void logError(Throwable t) {
			server.logError("[" + getNumber() + "]", t);
		}
		
		public void logError(String message, Throwable t) {
			server.logError("[" + getNumber() + "]\t" + message, t);
		}
		
		private synchronized boolean isRunning() {
			return running;
		}
		
		/**
		 * The reader is joined first so no more requests arrive. Then the writer is woken and
		 * joined so the queue drains and the terminate reply is written before the streams and
		 * socket close.
		 */
		public void terminate() throws IOException {
			synchronized(this){
				this.running = false;
			}
			try{
				reader.join();
			}catch(InterruptedException e){}
			writer.interrupt();
			try{
				writer.join();
			}catch(InterruptedException e){}
			inputStream.close();
			outputStream.close();
			socket.close();
			logMessage("session terminated.");
		}

		/**
		 * Keyed by each object's runtime class, so getExtFunc finds an entry only by that exact
		 * class, not a superclass or interface, and a second object of the same class is rejected.
		 */
		private final Map<Class<?>, Object> extFuncs = new HashMap<>();
		public synchronized boolean hasExtFunc(Class<?> cls) {
			return extFuncs.get(cls) != null;
		}
		public synchronized void addExtFunc(Object newExtFunc) {
			if(hasExtFunc(newExtFunc.getClass())) throw new IllegalArgumentException();
			extFuncs.put(newExtFunc.getClass(), newExtFunc);
		}
		public synchronized <T> T getExtFunc(Class<T> cls) {
			if(hasExtFunc(cls) == false) {
				throw new IllegalStateException("no such ext-func: " + cls.getName());
			}
			@SuppressWarnings("unchecked")
			T extFunc = (T)extFuncs.get(cls);
			return extFunc;
		}
	}

	private final Logger logger;
	private final int port;
	private final String allowedAddressPattern;
	private ServerSocket serverSocket;

	public Server(int port, String allowedAddressPattern, Logger logger) throws IOException {
		this.port = port;
		this.allowedAddressPattern = allowedAddressPattern;
		this.logger = logger;

		logMessage("initializing...");
		logMessage("port: " + this.port);
		logMessage("allowed address pattern: " + this.allowedAddressPattern);
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(port);
		// Accepts connections until accept throws, as it does once close() shuts the server
		// socket; the failure is rethrown on this thread.
		new Thread() {
			@Override
			public void run() {
				try {
					while(true) {
						Socket incomeSocket = serverSocket.accept();
						if(isAllowedHost(incomeSocket.getInetAddress())) {
							Session session = createSession(incomeSocket);
							session.logMessage("new session: " + incomeSocket.getInetAddress());
							session.start();
						}
						else{
							logMessage("access denied: " + incomeSocket.getInetAddress());
							incomeSocket.close();
						}
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				} finally {
					if(serverSocket != null) {
						try {
							serverSocket.close();
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}
				}
			};
		}.start();
		logMessage("service started.");
	}

	protected boolean isAllowedHost(InetAddress address) {
		return address.getHostAddress().matches(allowedAddressPattern);
	}

	/** Classes that requests may carry: requests, primitives, java.lang, java.util and arrays of them */
	protected boolean isAllowedClass(Class<?> cls) {
		while(cls.isArray()) cls = cls.getComponentType();
		// Array types are first reduced to their element type, so String[][] is judged as String
		// and allowed as a java.lang class.
		return cls.isPrimitive() || Request.class.isAssignableFrom(cls)
				|| cls.getPackageName().equals("java.lang") || cls.getPackageName().equals("java.util");
	}

	/**
	 * Overriding this lets a subclass give each connection its own Session subclass.
	 */
	protected Session createSession(Socket socket) {
		return new Session(this, socket);
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	/**
	 * Same exact-class registry as the session's, but shared by every session of this server.
	 */
	private final Map<Class<?>, Object> extFuncs = new HashMap<>();
	public synchronized boolean hasExtFunc(Class<?> cls) {
		return extFuncs.get(cls) != null;
	}
	public synchronized void addExtFunc(Object newExtFunc) {
		if(hasExtFunc(newExtFunc.getClass())) throw new IllegalArgumentException();
		extFuncs.put(newExtFunc.getClass(), newExtFunc);
	}
	public synchronized <T> T getExtFunc(Class<T> cls) {
		if(hasExtFunc(cls) == false) {
			throw new IllegalStateException("no such ext-func: " + cls.getName());
		}
		@SuppressWarnings("unchecked")
		T extFunc = (T)extFuncs.get(cls);
		return extFunc;
	}


	public void logMessage(String message) {
		logger.log(message);
	}

	public void logError(Throwable t) {
		logger.logError("", t);
	}

	public void logError(String message, Throwable t) {
		logger.logError(message, t);
	}

	private volatile boolean requestLoggingEnabled = false;
	public synchronized void setRequestLoggingEnabled(boolean requestLoggingEnabled) {
		this.requestLoggingEnabled = requestLoggingEnabled;
	}
	public synchronized boolean isRequestLoggingEnabled() {
		return requestLoggingEnabled;
	}
}
