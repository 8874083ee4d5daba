package ca.pridetra.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * Similiar to StringBuffer but appending primitive types with 
 * a C-like binary format.  Also handles reading from files
 * and appending to byte arrays.
 *
 * @see StringBuffer
 */ 
public class ByteArray {

	/** the pointer used for passing though the buffer when 
	 * reading with readX methods.
	 */
	private int pos = 0;	
	
	private byte[] data = null;
	
	private int count = 0;

	public ByteArray() {
		this(16);
	}

	public ByteArray(int length) {
		data = new byte[length];
	}

	/**
	 * reads in a file to a byte array, converting carriage returns to line feeds
	 */
	public ByteArray(File file) throws IOException {
		this(1024);
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		int b = -1;
		while ((b = is.read()) != -1) {
			if (b == 0x0D) {
				b = 0x0A;
			}
			append((byte)b);
		}
		is.close();
	}
	
	/**
	 * appends a java object that implements Serializable to the byte stream
	 */
	public void appendObject(Serializable o) throws IOException {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bs);
		oos.writeObject(o);
		byte[] bts = bs.toByteArray();
		append(bts.length);
		append(bts);
		oos.close();
	}
	
	/**
	 * reads a size-prefixed java object from the current position
	 */
	public Object readObject() throws IOException {
		Object o = null;
		int oSize = readInt();
		byte[] bts = new byte[oSize];
		for (int i = 0; i < oSize; i++) {
			bts[i] = readByte();
		}
		ByteArrayInputStream bs = new ByteArrayInputStream(bts);
	
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bs);
			o = ois.readObject();
			ois.close();		
			return o;
		} catch (ClassNotFoundException e) {	
			return null;
		}
	}

	/**
	 * puts the pointer at beginning of byte stream
	 */
	public void reset() {
		pos = 0;
	}
	
	/**
	 * appends a file to the byte stream
	 */
	public void appendFile(String fname) {
		try {
			RandomAccessFile f = new RandomAccessFile(fname,"r");
			while (f.getFilePointer() < f.length()) {
				byte[] bts = new byte[(int)f.length()];
				f.readFully(bts);
				append(bts);
			}
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}


	public ByteArray(byte[] b) {
		data = b;
		count = b.length;
	}

	/**
	 * clears the byte stream
	 */
	public synchronized void clear() {
		  int len = data.length;
		  data = new byte[len];
		  count = 0;
	}

	/**
	 * current byte array size
	 */
	public synchronized int size() {
		return count;
	}

	/**
	 * capacity of byte array
	 */
	public synchronized int capacity() {
		return data.length;
	}
	
	/**
	 * appends an array of bytes to the byte stream
	 */
	public synchronized void append(byte[] b) {
		int len = b.length;
	  	int newcount = count + len;
	  	if (newcount > data.length) {
        		expandCapacity(newcount);
        	}
		System.arraycopy(b,0,data,count,len);
		count = newcount;
	}
	
	/**
	 * copies byte array to stream
	 */
	public synchronized void append(ByteArray b) {
		append(b.getBytes()); 
	}

	/**
	 * appends a byte to the stream
	 */
	public synchronized void append(byte b) {
		int newcount = count + 1;
		if (newcount > data.length) {
			expandCapacity(newcount);
		}
		data[count++] = b;
	}
	
	/**
	 * appends a C-style null-terminated string
	 */
	public synchronized void append(String s) {
		append(s.getBytes());
		append((byte)0);
	}

	/**
	 * appends a n-byte long fixed length C-style null-terminated string
	 */
	public synchronized void append(String s, int size) {
		byte[] b = s.getBytes();
		for(int i = 0; i < size; i++) {
		    if (i < b.length) {
			append(b[i]);
		    } else {
			append((byte)0);
		    }
		}
	}
	
	/**
	 * appends a string with or without its length inscribed
	 */
	public synchronized void append(String s, boolean addSize) {
		byte[] b = s.getBytes();
		if (addSize)
			append(b.length);
		append(b);
	}

	/** 
	 * appends an integer
	 */
	public synchronized void append(int n) {
		append(intToBytes(n));
	}

	/** 
	 * appends a long
	 */
	public synchronized void append(long n) {
		append(longToBytes(n));
	}

	/** 
	 * appends a double
	 */
	public synchronized void append(double db) {
		append(Double.doubleToLongBits(db));
	}
	
	/**
	 * write integer n at index i
	 */
	public synchronized void write(int i, int n) {
		byte[] b = intToBytes(n);
		setByte(i, b[0]);
		setByte(i+1, b[1]);
		setByte(i+2, b[2]);
		setByte(i+3, b[3]);
	}
	
	/**
	 * @return a byte array that contains all the data that was appended
	 */
	public synchronized byte[] getBytes() {
		byte[] r = new byte[count];
        	System.arraycopy(data,0,r,0,count);
		return r;
	}
	
	/**
	 * @return byte at index i
	 */
	public synchronized byte getByte(int i) {
		if (i >= 0 && i < count)
			return data[i];
		else 
			throw new IndexOutOfBoundsException(Integer.toString(i));
	}
	
	/**
	 * return byte at position and increment by 1
	 */
	public synchronized byte readByte() {
		return getByte(pos++);
	}

	/**
	 * set byte at index i
	 */
	public synchronized void setByte(int i, byte b) {
		if (i >= 0 && i < count)
			data[i] = b;
		else
			throw new IndexOutOfBoundsException(Integer.toString(i));
	}

	/**
	 * read a 0 byte terminated string at index i
	 */
	public synchronized String getString(int i) {
		if (i >= 0 && i < count) {
			ByteArray str = new ByteArray();
			for (;i < size() && getByte(i) != 0; i++)
				str.append(getByte(i));
			return new String(str.getBytes());
		} else {
			return null;
		}
	}
	
	/**
	 * reads a static length, 0 byte terminated string at index i and
	 * returns it
	 */
	public synchronized String getString(int i, int l) {
		if (i >= 0 && i < count) {
			ByteArray str = new ByteArray();
			int end = i + l;
			for (;i < end && i < count && getByte(i) != 0; i++)
				str.append(getByte(i));
			return new String(str.getBytes());
		} else {
			return null;
		}
	}

	/**
	 * reads a Pascal-style prefixed string from the position and returns it
	 */
	public synchronized String readPString() {
		if (pos >= count) return null;
		ByteArray str = new ByteArray();
		int l = readInt();
		for (int i = 0; i < l && pos < count; i++) {
			str.append(readByte());
		}
		return new String(str.getBytes());
	}

	/**
	 * reads a 0-terminated string from the position and returns it
	 */
	public synchronized String readString() {
		if (pos >= count) return null;
		ByteArray str = new ByteArray();
		byte b = readByte();
		while (b != 0 && pos < count) {
			str.append(b);
			b = readByte();
		}
		// the last byte of the data, when no 0 ends the string
		if (b != 0) str.append(b);
		return new String(str.getBytes());
	}
	
	/**
	 * returns a byte array located at location i and size l 
	 */
	public synchronized ByteArray getByteArray(int i, int l) {
		if (l <= 0) return new ByteArray();
		return new ByteArray(getBytes(i, l));
	}

	/**
	 * creates a ByteArray of size l from the current position
	 */
	public synchronized ByteArray readByteArray(int l) {
		if (l <= 0) return new ByteArray();
		return new ByteArray(getBytes(pos, l));
	}

	
	/**
	 * returns a byte array of size located at i, clipped to the end of the data
	 */
	public synchronized byte[] getBytes(int i, int size) {
		if (size < 1 || i < 0 || i >= count) return null;
		size = ((i+size < count) ? size : count-i); 
		byte[] b = new byte[size];
		System.arraycopy(data,i,b,0,size);
		return b;
	}
	
	
	/**
	 * @return an integer located at i
	 */
	public synchronized int getInt(int i) {
		if ( i < 0 || size() < i + 4) return -1;
		byte[] b = new byte[4];
		b[0] = getByte(i);
		b[1] = getByte(i+1);
		b[2] = getByte(i+2);
		b[3] = getByte(i+3);
		return bytesToInt(b);
	}

	/**
	 * return an integer at position and increment by 4
	 */
	public synchronized int readInt() {
		int i = getInt(pos);
		pos += 4;
		return i;
	}


	/**
	 * @return a long located at i
	 */
	public synchronized long getLong(int i) {
		if ( i < 0 || size() < i + 8) return -1;
		byte[] b = new byte[8];
		b[0] = getByte(i);
		b[1] = getByte(i+1);
		b[2] = getByte(i+2);
		b[3] = getByte(i+3);
		b[4] = getByte(i+4);
		b[5] = getByte(i+5);
		b[6] = getByte(i+6);
		b[7] = getByte(i+7);
		return bytesToLong(b);
	}

	/**
	 * return a long at position and increment by 8
	 */
	public synchronized long readLong() {
		long l = getLong(pos);
		pos += 8;
		return l;
	}

	/**
	 * read a double
	 */
	public synchronized double readDouble() {
		long l = readLong();
		return Double.longBitsToDouble(l);
	}
	/**
	 * get string buffer with all bytes appended as integers
	 */
	public synchronized String toString() {
		StringBuffer sb = new StringBuffer(count);
		for(int i = 0; i < count; i++) {
			sb.append(data[i] + "_");
		}
		return sb.toString();
	}
	
	/**
	 * makes sure capacity is at least 'minimumCapacity'
	 */
	public synchronized void ensureCapacity(int minimumCapacity) {
	 	if (minimumCapacity > data.length) {
        		expandCapacity(minimumCapacity);
        	}
    	}

	private void expandCapacity(int minimumCapacity) {
        	int newCapacity = (data.length + 1) * 2;
        	if (minimumCapacity > newCapacity) {
            		newCapacity = minimumCapacity;
        	}
	
        	byte newValue[] = new byte[newCapacity];
        	System.arraycopy(data, 0, newValue, 0, count);	
		data = newValue;
   	}

	/**
	 * Sets the size of the byte array. If newLength is less than the 
	 * current size, the data is truncated; otherwise zero bytes are 
	 * appended until the size reaches newLength. The newLength argument 
	 * must be greater than or equal to 0. 
	 * @param newLength
	 */
	public synchronized void setSize(int newLength) {
     		if (newLength < 0) {
			throw new IndexOutOfBoundsException(
		    Integer.toString(newLength));
		}

		if (newLength > data.length) {
			expandCapacity(newLength);
	    	}

		if (count < newLength) {
	    		while (count < newLength) {
				data[count] = 0;
				count++;
        		}
		} else {
	    		count = newLength;
		}
	}

	/**
	 * writes the byte array
	 */
	public void writeToFile(File f) 
			throws IOException {
		OutputStream os = new BufferedOutputStream(new FileOutputStream(f));
		os.write(getBytes());
		os.close();
	}

	/**
	 * @return the position index to the byte array
	 */
	public int getPos() {
		return pos;
	}

	/**
	 * converts an int to 4 big-endian bytes
	 */
	public static byte[] intToBytes(int n) {
		byte[] r = new byte[4];
		r[3] = (byte)(n & (0x000000ff));
		r[2] = (byte)(n >> (1*8) & (0x000000ff));
		r[1] = (byte)(n >> (2*8) & (0x000000ff));
		r[0] = (byte)(n >> (3*8) & (0x000000ff));
		
		return r;
	}

	/**
	 * converts 4 big-endian bytes to an int
	 */
	public static int bytesToInt(byte[] b) {
		int r = (b[3] < 0) ? 256+b[3] : b[3];
		r += ((b[2] < 0) ? 256+b[2] : b[2]) << (1*8);
		r += ((b[1] < 0) ? 256+b[1] : b[1]) << (2*8);
		r += ((b[0] < 0) ? 256+b[0] : b[0]) << (3*8);
		return r;
	}
	
	/**
	 * converts a long to 8 big-endian bytes
	 */
	public static byte[] longToBytes(long n) {
		byte[] r = new byte[8];
		r[7] = (byte)(n & (0x00000000000000ff));
		r[6] = (byte)(n >> (1*8) & (0x00000000000000ff));
		r[5] = (byte)(n >> (2*8) & (0x00000000000000ff));
		r[4] = (byte)(n >> (3*8) & (0x00000000000000ff));
		r[3] = (byte)(n >> (4*8) & (0x00000000000000ff));
		r[2] = (byte)(n >> (5*8) & (0x00000000000000ff));
		r[1] = (byte)(n >> (6*8) & (0x00000000000000ff));
		r[0] = (byte)(n >> (7*8) & (0x00000000000000ff));
		
		return r;
	}

	/**
	 * converts 8 big-endian bytes to a long
	 */	
	public static long bytesToLong(byte[] b) {
		long r = (b[7] < 0) ? 256+b[7] : b[7];
		r += ((long)((b[6] < 0) ? 256+b[6] : b[6])) << (1*8);
		r += ((long)((b[5] < 0) ? 256+b[5] : b[5])) << (2*8);
		r += ((long)((b[4] < 0) ? 256+b[4] : b[4])) << (3*8);
		r += ((long)((b[3] < 0) ? 256+b[3] : b[3])) << (4*8);
		r += ((long)((b[2] < 0) ? 256+b[2] : b[2])) << (5*8);
		r += ((long)((b[1] < 0) ? 256+b[1] : b[1])) << (6*8);
		r += ((long)((b[0] < 0) ? 256+b[0] : b[0])) << (7*8);
		return r;
	}
	
}
