package lafx.ws.core.exception;

/**
 * 시스템 오류시 예외사항에 사용한다.
 *
 */
public class LWSysException extends LWException {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 8806878593238374415L;

	/**
	 * Constructs an <code> LWSysException</code> with an empty
	 * error detail message.
	 */
	public LWSysException() {
		// Adds no state; it only delegates, and lacks the code constructors, so creating one never
		// writes to LWLog.
		super();
	}

	/**
	 * Constructs an <code> LWSysException</code> with the specified detail
	 * message.
	 * @param message The detail message
	 */
	public LWSysException(String message) {
		super(message);
	}

	/**
	 * Constructs an <code> LWSysException</code> with the specified detail
	 * message and cause.
	 * @param message The detail message
	 * @param cause   The cause
	 */
	public LWSysException(String message, Throwable cause) {
		// Passing a cause marks the instance non-standalone for stack trace printing.
		super(message, cause);
	}

	/**
	 * Constructs an <code> LWSysException</code> with the specified cause and
	 * an empty detail message.
	 * @param cause   The cause
	 */
	public LWSysException(Throwable cause) {
		super(cause);
	}	
	
}
