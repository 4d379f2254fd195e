/*
 * Stand-in for jazzlib's net.sf.jazzlib.ZipOutputStream, which no package registry serves.
 * jazzlib is a clone of java.util.zip, so this is its java.util.zip twin.
 */
package net.sf.jazzlib;

import java.io.OutputStream;

/**
 * Unlike jazzlib's, this class is also a java.util.zip.ZipOutputStream.
 */
public class ZipOutputStream extends java.util.zip.ZipOutputStream {
	public ZipOutputStream(OutputStream out) {
		super(out);
	}
}
