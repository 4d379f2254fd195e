/*
 * Stand-in for jazzlib's net.sf.jazzlib.ZipEntry, which no package registry serves.
 * jazzlib is a clone of java.util.zip, so this is its java.util.zip twin.
 */
package net.sf.jazzlib;

/**
 * Unlike jazzlib's own class, this one is also a java.util.zip.ZipEntry.
 */
public class ZipEntry extends java.util.zip.ZipEntry {
	public ZipEntry(String name) {
		super(name);
	}
}
