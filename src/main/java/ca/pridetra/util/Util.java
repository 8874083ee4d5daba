package ca.pridetra.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

/** 
 * Various static utilities, called with the Util. prefix.
 */ 
public class Util {

    public static void report(String s) {
	System.out.println(s);
    }

    public static void reportb(String s) {
	System.out.print(s);
    }

    /** 
     * rounds a double to the given number of decimal places
     */
    static public double round( double f, int precision ) {
	double n = 1;
	for ( int i=0; i<precision; i++ ) n*=10;
	return Math.round( f * n ) / n;
    }


    /**
     * Pads a string to be at least the size given by appending spaces to it.
     */
    public static String pad(String s, int size) {
	if (s.length() < size) {
	    return Util.pad(s + " ", size);
	}
	return s;
    }

    /**
     * dumps a Vector of doubles to a text file, one value per line
     */
    public static void logDoubleVector(String fname, Vector dbls) {
	try (RandomAccessFile f = new RandomAccessFile(fname,"rw")) {
	    f.setLength(0);
	    for (int i = 0; i < dbls.size(); i++) {
		f.writeBytes(Util.round(((Double)dbls.elementAt(i)).doubleValue(),5) + "\n");
	    }
	    f.writeBytes("\n\n\n\n");
	} catch (Exception e) {
	    e.printStackTrace();
	}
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

    public static int bytesToInt(byte[] b) {
	    int r = (b[3] < 0) ? 256+b[3] : b[3];
	    r += ((b[2] < 0) ? 256+b[2] : b[2]) << (1*8);
	    r += ((b[1] < 0) ? 256+b[1] : b[1]) << (2*8);
	    r += ((b[0] < 0) ? 256+b[0] : b[0]) << (3*8);
	    return r;
    }
    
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
	
    public static boolean fileExists(String s) {
		
	File f = new File(s);
	return f.exists();
    }	
		

}
