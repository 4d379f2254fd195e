package lafx.ws.core.exception;

/**
 * 사용자에게 메세지를 보낼때 사용한다.
 *
 */
public class LWSvcException extends LWException {
	private static final long serialVersionUID = 1524879169196576630L;
	
	/** Web Service 오류 발생시 헤더 정보 */
    private static String headerTag = "[LAFW_FM_START_2006]";
    /** Web Service 오류 발생시 푸터 정보 */
    private static String footerTag = "[LAFW_FM_END_2006]";
    
    /**
	 * Constructs an <code> LWSvcException</code> with an empty
	 * error detail message.
	 */
	public LWSvcException() {
		super();
	}
	
	/**
	 * Constructs an LWSvcException with the specified detail
	 * message.
	 * 예외 메시지 생성시 header - footer 정보를 부여한다.
	 * @param message
	 */
	public LWSvcException(String message) {
		super(headerTag + message + footerTag);
	}

	/**
	 * @return the message footer tag
	 */
	public static String getMSG_TAG_FOOTER() {
		return footerTag;
	}

	/**
	 * @return the message header tag
	 */
	public static String getMSG_TAG_HEADER() {
		return headerTag;
	}
	
}
