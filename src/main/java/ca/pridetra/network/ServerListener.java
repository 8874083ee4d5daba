package ca.pridetra.network;

/**
 * Told by a Server of each connection it accepts.
 */
public interface ServerListener {

	public void newConnection(Portal connection);

	public void badConnection();
}
