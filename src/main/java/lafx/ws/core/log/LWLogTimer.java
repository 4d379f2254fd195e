/*
 * Timer task that walks LWLog.writers and calls refresh("default") on each file writer, reaching
 * into tees through getPrintWriter2; null and console slots fail both instanceof tests and are
 * skipped.
 */
package lafx.ws.core.log;

import java.util.TimerTask;

import lafx.ws.core.io.LWTeePrintWriter;

public class LWLogTimer extends TimerTask {
	public LWLogTimer() {
	}
	
	public void run() {
		try {
			for(int i = 0; i < LWLog.writers.length; ++i) {
				if(LWLog.writers[i] instanceof LWTeePrintWriter) {
					((LWTeePrintWriter)LWLog.writers[i]).getPrintWriter2().refresh("default");
				} else if(LWLog.writers[i] instanceof LWLogWriter) {
					((LWLogWriter)LWLog.writers[i]).refresh("default");
				}
			}
		} catch(Exception e) {
			System.err.println(LWLogUtils.toDefaultLogForm("LWLogTimer", "run", "LAFW_LOG_002", "LLog Timer stop running : " + e.getMessage()));
			e.printStackTrace();
			// After any failure, cancelling stops every later run of this task.
			this.cancel();
		}
	}
}
