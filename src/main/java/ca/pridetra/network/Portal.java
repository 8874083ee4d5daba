package ca.pridetra.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One open TCP connection: the socket and its streams.
 */
public class Portal {

	protected Socket socket = null;
	protected DataInputStream in = null;
	protected DataOutputStream out = null;

	protected Portal() {
	}

	public Portal(Socket socket) throws IOException {
		open(socket);
	}

	/**
	 * takes over a connected socket and opens its streams
	 */
	protected void open(Socket socket) throws IOException {
		this.socket = socket;
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	/**
	 * closes the connection; a read blocked on it then fails
	 */
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
