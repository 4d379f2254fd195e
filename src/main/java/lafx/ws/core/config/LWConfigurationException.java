package lafx.ws.core.config;

import lafx.ws.core.exception.LWException;

/**
 * lafw.xml 설정을 읽지 못했을 때 사용한다.
 * LWLog 초기화 중에도 발생하므로 LWLog를 거치지 않고 오류 코드를 갖는다.
 */
public class LWConfigurationException extends LWException {
	private static final long serialVersionUID = 2916402585341526770L;
	private String code;

	public LWConfigurationException(String code, String message) {
		super("[" + code + "] " + message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
