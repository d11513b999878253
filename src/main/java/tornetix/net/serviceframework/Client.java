/*
 * Connects to a server over one socket and exchanges serialized objects: requests are written from
 * the caller's thread, while a background thread reads responses and files them by id in a shared
 * map. A synchronous send writes the request, then waits on that map until the response with the
 * same id arrives or the connection closes. The session ends when a terminate response arrives or
 * a read fails. The streams and socket are then closed and every waiter is woken.
 */
package tornetix.net.serviceframework;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class Client {
	private final Socket socket;
	private ObjectInputStream inputStream;
	private ObjectOutputStream outputStream;
	/**
	 * Responses read but not yet claimed, keyed by request id; also the monitor that waiting
	 * callers and the reader thread share.
	 */
	private final Map<Long, Response> responses;
	
	public Client(InetAddress address, int port) throws IOException {
		this.socket = new Socket(address, port);
		this.outputStream = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		this.responses = new HashMap<>();
		
		new Thread() {
			@Override
			public void run() {
				try {
					// Constructing an ObjectInputStream blocks until the peer's stream header
					// arrives, so it is done on this thread rather than in the constructor.
					inputStream = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
				} catch (IOException e) {
					try {
						closeStreams();
					} catch (IOException e2) {
					}
					throw new RuntimeException(e);
				}
				while(socket.isClosed() == false) {
					Response response;
					try {
						// An object that is not a Response throws ClassCastException here, which
						// the catch handles like any other read failure.
						response = (Response)inputStream.readObject();
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					storeResponse(response);
					// The terminate response is stored before the loop ends, so the caller of
					// terminateSession still receives it.
					if(response instanceof TerminateMessages.TerminateResponse) break;
				}
				try {
					closeStreams();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
	}
	
	public void terminateSession() throws IOException {
		sendRequest(new TerminateMessages.TerminateRequest());
	}
	
	private void closeStreams() throws IOException {
		try {
			if(inputStream != null) inputStream.close();
			outputStream.close();
			socket.close();
		} finally {
			// wakes callers awaiting a response that will not come
			synchronized(responses) {
				responses.notifyAll();
			}
		}
	}
	
	private void storeResponse(Response response) {
		synchronized(responses) {
			Long id = response.getId();
			if(responses.containsKey(id)) {
				throw new IllegalStateException(id.toString());
			}
			responses.put(id, response);
			responses.notifyAll();
		}
	}
	
	@SuppressWarnings("unchecked")
	private <T extends Response> T awaitResponse(Request.Sync<T> request) throws IOException {
		synchronized(responses) {
			Long id = request.getId();
			// The id is checked before the closed socket, so a reply stored just before the
			// connection closed is still returned.
			while(responses.containsKey(id) == false) {
				if(socket.isClosed()) throw new IOException("connection closed");
				try{responses.wait();} catch(InterruptedException e){
					Thread.currentThread().interrupt();
					throw new InterruptedIOException();
				}
			}
			return (T)responses.remove(id);
		}
	}
	
	public <T extends Response> T sendRequest(Request.Sync<T> syncRequest) throws IOException {
		writeRequest(syncRequest);
		return awaitResponse(syncRequest);
	}
	
	public void sendRequest(Request.Async asyncRequest) throws IOException {
		writeRequest(asyncRequest);
	}
	
	/**
	 * Synchronized so that concurrent callers cannot interleave their objects on the shared
	 * stream.
	 */
	private synchronized void writeRequest(Request request) throws IOException {
		outputStream.writeObject(request);
		outputStream.flush();
	}
}
