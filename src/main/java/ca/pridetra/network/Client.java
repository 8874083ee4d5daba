package ca.pridetra.network;

import java.io.IOException;
import java.net.Socket;

/**
 * The connecting end of a connection.
 */
public class Client extends Portal {

	private String host;
	private int port;

	public Client(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * connects to the host and port given to the constructor
	 *
	 * @return false when nothing answers there
	 */
	public boolean connect() {
		try {
			open(new Socket(host, port));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
