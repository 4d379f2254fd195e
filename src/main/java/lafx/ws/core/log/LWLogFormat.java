/*
 * Default format: the prefix is the transaction ID followed directly by the current time in
 * milliseconds and a space, with an empty postfix.
 */
package lafx.ws.core.log;

import lafx.ws.core.trace.LWTxTrace;
import lafx.ws.support.time.LWCurrentTime;

public class LWLogFormat extends LWAbstractLogFormat {
	public String postfix() {
		return "";
	}

	public String prefix() {
      StringBuffer sb = new StringBuffer();
      sb.append(LWTxTrace.getTxID());
      sb.append(LWCurrentTime.currentTimeMillis());
      sb.append(' ');
		return sb.toString();
	}
}
