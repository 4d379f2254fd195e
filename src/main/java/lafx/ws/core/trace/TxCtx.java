/*
 * Mutable per-transaction trace state with package-private fields; logable starts true.
 */
package lafx.ws.core.trace;

/**
 * TX context
 */
public class TxCtx {
	String txId = null;
	long startTime = 0;
	long lastTime = 0;
	long seq = 0;
	boolean logable = true;
}
