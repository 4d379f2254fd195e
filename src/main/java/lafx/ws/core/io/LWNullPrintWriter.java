package lafx.ws.core.io;

import lafx.ws.core.log.LWLogPrintWriter;

/**
 * 아무것도 출력하지 않는 LWLogPrintWriter. 꺼진 trace level에 사용한다.
 */
public class LWNullPrintWriter extends LWLogPrintWriter {
	/**
	 * Everything written is handed to an LWNullWriter, so no line is printed.
	 */
	public LWNullPrintWriter() {
		super(new LWNullWriter());
	}
}
