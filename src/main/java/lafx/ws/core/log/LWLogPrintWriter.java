/*
 * PrintWriter subclass used as the type of every slot in LWLog.writers; each overload takes a
 * log_key, never reads it, and delegates to the matching PrintWriter print or println, so output
 * matches plain PrintWriter calls.
 */
package lafx.ws.core.log;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class LWLogPrintWriter extends PrintWriter {
	public LWLogPrintWriter(final Writer out) {
		super(out);
	}

	/**
	 * With autoFlush true, as LWLog uses for its console writers, each println flushes.
	 */
	public LWLogPrintWriter(final Writer out, final boolean autoFlush) {
		super(out, autoFlush);
	}

	/**
	 * The OutputStream constructors wrap the stream in a writer using the platform default
	 * charset.
	 */
	public LWLogPrintWriter(final OutputStream out) {
    	super(out);
	}

	public LWLogPrintWriter(final OutputStream out, final boolean autoFlush) {
    	super(out, autoFlush);
    }

	public void println(String log_key, final char x[]) {
		super.println(x);
	}

	public void print(String log_key, final char x[]) {
		super.print(x);
	}

	public void println(String log_key, final char x) {
		super.println(x);
	}

	public void print(String log_key, final char x) {
		super.print(x);
	}

	public void println(String log_key, final double x) {
		super.println(x);
	}

	public void print(String log_key, final double x) {
		super.print(x);
	}

	public void println(String log_key, final float x) {
		super.println(x);
	}

	public void print(String log_key, final float x) {
		super.print(x);
	}

	public void println(String log_key, final int x) {
		super.println(x);
	}

	public void print(String log_key, final int x) {
		super.print(x);
	}

	public void println(String log_key, final long x) {
		super.println(x);
	}

	public void print(String log_key, final long x) {
		super.print(x);
	}

	public void println(String log_key, final Object x) {
		super.println(x);
	}

	public void print(String log_key, final Object x) {
		super.print(x);
	}

	/**
	 * Writes the object tag from getObjectInfo, e.g. "[Foo:12345] ", then y and a line end, so
	 * both land on one line; a null x gives "[null] ".
	 */
	public void println(String log_key, final Object x, final String y) {
		super.print(LWLogFormat.getObjectInfo(x));
		super.println(y);
	}

	public void println(String log_key, final String x) {
		super.println(x);
	}

	public void print(String log_key, final String x) {
		super.print(x);
	}

	public void println(String log_key, final boolean x) {
		super.println(x);
	}

	public void print(String log_key, final boolean x) {
		super.print(x);
	}
}
