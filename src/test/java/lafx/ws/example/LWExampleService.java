/*
 * Provider operations for the example. echo and upload return their argument. fail throws
 * LWSvcException and crash throws LWSysException, so the fault handling can be seen. download
 * returns an LWFileManager that names one file to send back.
 */
package lafx.ws.example;

import lafx.ws.core.exception.LWSvcException;
import lafx.ws.core.exception.LWSysException;
import lafx.ws.foundation.attachment.LWFileInfo;
import lafx.ws.foundation.attachment.LWFileManager;

/**
 * 예제 서비스. Axis가 파라미터 이름을 읽을 수 있도록 문자열 + 연산을 쓰지 않는다.
 */
public class LWExampleService {

	public String echo(String text) {
		return text;
	}

	public String fail(String message) throws LWSvcException {
		throw new LWSvcException(message);
	}

	public String crash(String message) throws LWSysException {
		throw new LWSysException(message);
	}

	public LWFileManager download(String fileName) {
		LWFileManager manager = new LWFileManager();
		manager.setAttachFile(new LWFileInfo(fileName));
		return manager;
	}

	public String upload(String dept) {
		return dept;
	}
}
