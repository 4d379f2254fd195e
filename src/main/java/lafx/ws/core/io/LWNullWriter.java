package lafx.ws.core.io;

import java.io.Writer;

/**
 * A Writer that discards everything written to it.
 */
public class LWNullWriter extends Writer {

	public LWNullWriter() {
		
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#close()
	 */
	public void close() {


	}

	/* (non-Javadoc)
	 * @see java.io.Writer#flush()
	 */
	
	public void flush() {


	}

	/* (non-Javadoc)
	 * @see java.io.Writer#write(char[])
	 */
	
	public void write(char[] value) {


	}

	/* (non-Javadoc)
	 * @see java.io.Writer#write(char[], int, int)
	 */
	
	public void write(char[] value, int offset, int count) {


	}

	/* (non-Javadoc)
	 * @see java.io.Writer#write(int)
	 */
	
	public void write(int value) {


	}

	/* (non-Javadoc)
	 * @see java.io.Writer#write(java.lang.String)
	 */
	
	public void write(String value) {


	}

	/* (non-Javadoc)
	 * @see java.io.Writer#write(java.lang.String, int, int)
	 */
	
	public void write(String value, int offset, int count) {


	}
}
