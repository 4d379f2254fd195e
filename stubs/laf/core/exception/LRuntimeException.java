/*
 * Stand-in for the LAF core framework's laf.core.exception.LRuntimeException,
 * which lafx.ws extends and no package registry serves. Only what lafx.ws calls.
 */
package laf.core.exception;

public class LRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LRuntimeException(String message) {
		super(message);
	}
}
