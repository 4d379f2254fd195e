package lafx.ws.core.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

/**
 * 기본 시스템 예외 사항에 사용한다
 */
public class LWException extends Exception {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 8865856373752727495L;
	/**
	 * This field shadows Throwable's own cause; only the code, message and cause constructor also
	 * hands the cause to super.
	 */
	private Throwable cause;
	private boolean standalone = true;
	/**
	 * Defaults to empty, so the no-argument and cause-only constructors report an empty message
	 * rather than null.
	 */
	private String message = "";
	private String code = "";
    
	/**
	 * Constructs an LWException with an empty
	 * error detail message.
	 */
	public LWException() {
		super();
	}
    
	/**
	 * Constructs an LWException with the specified detail
	 * message.
	 *
	 * @param message The detail message
	 */
	public LWException(String message) {
		super(message);
		this.message = message; 
	}
    
	/**
	 * Constructs an LWException with the specified detail
	 * message and cause.
	 *
	 * @param message The detail message
	 * @param cause   The cause
	 */
	public LWException(String message, Throwable cause) {
		super(message);
		this.message = message;
		this.cause = cause;
		this.standalone = false;
	}
    
	/**
	 * Constructs an LWException with the specified cause and
	 * an empty detail message.
	 *
	 * @param cause   The cause
	 */
	public LWException(Throwable cause) {
		// Calling this() keeps the message empty instead of letting Exception derive one from the
		// cause.
		this();
		this.cause = cause;
		this.standalone = false;
	}
    
	/**
	 * Returns the cause given to the constructor.
	 * @return Throwable The cause given to the constructor.
	 */
	public Throwable getRootCause() {
		return cause;
	}
    
	/**
	 * Returns the String representation of the exception stack trace
	 * @return String The String representation of the exception stack trace
	 */
	public String getStackTraceString() {
		StringWriter writer = new StringWriter();
		printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
    
	/**
	 * Prints this exception and the chained stack trace to 
	 * System.err
	 */
	public void printStackTrace() {
		printStackTrace(System.err);
	}
    
	/**
	 * Prints this exception and the chained stack trace to the output stream 
	 * specified by the parameter.
	 * @param stream The output stream to send this exception and the 
	 *               chained stack trace to.
	 */
	public void printStackTrace(PrintStream stream) {
		
		// Locking the stream keeps this trace, the cause's trace and the separator from
		// interleaving with other writers.
		synchronized(stream) {
			super.printStackTrace(stream);
			if (cause != null) {
				cause.printStackTrace(stream);
			}
			
			// if this is NOT a standalone exception
			if (!standalone) {
				// A nested LWException prints its own separator, so a chain ends with a single
				// separator line.
				if (!(cause instanceof LWException)) {
					stream.println("-----------------------------");
				} 
			} else {
				stream.println("-----------------------------");
			}

		}
	}
    
	/**
	 * Prints this exception and the chained stack trace to the specified 
	 * print writer.
	 * @param writer The print writer to send this exception 
	 *               and the chained stack trace to.
	 */
	public void printStackTrace(PrintWriter writer) {
		synchronized(writer) {
			super.printStackTrace(writer);
			if (cause != null) {
				cause.printStackTrace(writer);
			}
			
			// if this is NOT a standalone exception
			if (!standalone) {
				if (!(cause instanceof LWException)) {
					writer.println("-----------------------------");
				} 
			} else {
				writer.println("-----------------------------");
			}
		}       
	}
	
	//-------------------------------------------------------------------------
    
	/**
	 * Constructs an LWException with the specified error
	 * code and detail message
	 *
	 * @param code The error code
	 * @param message The detail message
	 */
	public LWException(String code, String message) {
		super("[" + code + "] " + message);
		this.code = code;
		// Stored with the code prefix, e.g. code "E01" and message "fail" give "[E01] fail"; this
		// must be set before logging so toString() shows it.
		this.message = "[" + code + "] " + message;
		
		// Every code-bearing instance is logged on construction, even if never thrown.
		LWLog.lafj.println(LWLogUtils.toDefaultLogForm(
				getOriginClassName(),
				getOriginMethodName(),
				code,
				message)
				+ "\n"
				+ toString());
	}
    
	/**
	 * Constructs an LWException with the error code,
	 * detail message and cause
	 *
	 * @param code The error code
	 * @param message The detail message
	 * @param cause   The cause
	 */
	public LWException(String code, String message, Throwable cause) {
		super("[" + code + "] " + message, cause);
		this.cause = cause;
		this.standalone = false;
		this.code = code;
		this.message = "[" + code + "] " + message;
		LWLog.lafj.println(LWLogUtils.toDefaultLogForm(
					getOriginClassName(),
					getOriginMethodName(),
					code,
					message)
					+ "\n"
					+ toString());
	}
    
	/**
	 * Returns the simple class name of the FIRST element in the call stack
	 * @return String The simple class name of the FIRST element in the call stack
	 */
	private String getOriginClassName() {

		String name = null;
		StackTraceElement[] elements = this.getStackTrace();
		// Keeps the last dot-separated token, e.g. "a.b.Foo" gives "Foo".
		StringTokenizer token = new StringTokenizer(elements[0].getClassName(), ".");
        
		while (token.hasMoreElements()) {
			name = (String) token.nextElement();
		}
		return name;
	}
    
	/**
	 * Returns the FIRST method Name in the call stack
	 * @return String The FIRST method Name in the call stack
	 */
	private String getOriginMethodName() {
		// Reads element 0, so an empty stack trace would throw here.
		StackTraceElement[] elements = this.getStackTrace();
		return elements[0].getMethodName();
	}
    
	/**
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() { 
		// Returns this class's field, which may differ from the detail passed to super.
		return message; 
	} 
	
	/**
	 * @return Returns the code.
	 */
	public String getCode() {
		return code;
	}

}
