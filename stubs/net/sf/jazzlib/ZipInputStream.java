/*
 * Stand-in for jazzlib's net.sf.jazzlib.ZipInputStream, which no package registry serves.
 * jazzlib is a clone of java.util.zip, so this is its java.util.zip twin.
 */
package net.sf.jazzlib;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike jazzlib's, this class is also a java.util.zip.ZipInputStream.
 */
public class ZipInputStream extends java.util.zip.ZipInputStream {
	public ZipInputStream(InputStream in) {
		super(in);
	}

	public ZipEntry getNextEntry() throws IOException {
		return (ZipEntry) super.getNextEntry();
	}

	protected java.util.zip.ZipEntry createZipEntry(String name) {
		return new ZipEntry(name);
	}
}
