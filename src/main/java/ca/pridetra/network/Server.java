package ca.pridetra.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Listens on a port and hands each accepted connection to a ServerListener.
 */
public class Server implements Runnable {

	private ServerSocket serverSocket;
	private ServerListener listener;

	/**
	 * binds the port
	 */
	public Server(int port) throws IOException {
		serverSocket = new ServerSocket(port);
	}

	/**
	 * accepts connections on a thread of its own until halted
	 */
	public void listen(ServerListener listener) {
		this.listener = listener;
		new Thread(this, "Server Thread").start();
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				listener.newConnection(new Portal(serverSocket.accept()));
			} catch (IOException e) {
				// only halt closes the socket
				if (!serverSocket.isClosed()) listener.badConnection();
			}
		}
	}

	/**
	 * stops listening and frees the port
	 */
	public void halt() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * @return this machine's address
	 */
	public static String getAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (IOException e) {
			return "unknown";
		}
	}
}
