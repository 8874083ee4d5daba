package ca.pridetra.network;

import ca.pridetra.util.ByteArray;

import java.io.IOException;

/**
 * A message on a connection: its type, the length of its data, then the data.
 */
public class Message {

	private int type;
	private ByteArray data;

	private Message(int type, ByteArray data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public ByteArray getData() {
		return data;
	}

	/**
	 * writes one message to the connection
	 */
	public static void writeMessage(int type, ByteArray data, Portal to) throws IOException {
		byte[] b = data.getBytes();
		to.out.writeInt(type);
		to.out.writeInt(b.length);
		to.out.write(b);
		to.out.flush();
	}

	/**
	 * blocks for the next message on the connection
	 */
	public static Message readMessage(Portal from) throws IOException {
		int type = from.in.readInt();
		byte[] b = new byte[from.in.readInt()];
		from.in.readFully(b);
		return new Message(type, new ByteArray(b));
	}
}
