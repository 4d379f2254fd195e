package lafx.ws.core.exception;

/**
 * 비지니스 로직 예외 사항에 사용한다.
 *
 */
public class LWBizException extends LWException {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -7840120008171371223L;

	/**
	 * Constructs an <code> LWBizException</code> with an empty
	 * error detail message.
	 */
	public LWBizException() {
		super();
	}

	/**
	 * Constructs an <code> LWBizException</code> with the specified detail
	 * message.
	 * @param message The detail message
	 */
	public LWBizException(String message) {
		super(message);
	}

	/**
	 * Constructs an <code> LWBizException</code> with the specified detail
	 * message and cause.
	 * @param message The detail message
	 * @param cause   The cause
	 */
	public LWBizException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs an <code> LWBizException</code> with the specified cause and
	 * an empty detail message.
	 * @param cause   The cause
	 */
	public LWBizException(Throwable cause) {
		super(cause);
	}	
	
}
