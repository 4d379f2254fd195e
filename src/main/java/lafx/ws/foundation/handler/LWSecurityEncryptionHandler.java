package lafx.ws.foundation.handler;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;
import lafx.ws.foundation.security.LWSoapSecurityUtil;

/**
 * 보안처리를 위한 Handler<br>
 * 보안정책에 명시된 값을 읽어들여 보안처리 유틸리티를 호출하여 <br>
 * SOAP Envelope을 암호화 처리한다.<br>
 * <br>
 **/
public class LWSecurityEncryptionHandler extends LWHandler {
	/**
	 * HandlerInfo
	 */
	private HandlerInfo handlerInfo = null;
	/**
	 * serviceName
	 */
	private String serviceName = null;
	/**
	 * LAFW KEY
	 */
	private String lafwKey = null;
	/**
	 * 보안을 적용할 서비스의 명세를 나타내는 xpath 종류를 생성한 값 /lafw/services/service<서비스명> 예)
	 * /lafw/services/service<서비스명>
	 */
	static final protected String SPEC_PATH = "/configuration/lafw/services/service";
	/**
	 * 보안 핸들러의 명세를 나타내는 xpath 종류 예) /lafw/handler/security-handler
	 */
	static final protected String HANDLER_NAME = "security-handler";
	/**
	 * 보안 핸들러의 ROOT를 나타내는 xpath PREFIX
	 */
	static final protected String HANDLER_PREFIX = "/configuration/lafw/handler/security-handler";
	/**
	 * 보안상의 파일명을 나타내는 xpath의 suffix
	 */
	static final protected String SECURITY_FILENAME = "key/filename";

	/**
	 * 보안상의 KEY이름을 나타내는 xpath의 suffix
	 */
	static final protected String SECURITY_KEYNAME = "key/keyname";

	/*
	 * 클래스간에 공유하는 멤버 변수들
	 */
	/**
	 * 보안상의 명세를 나타내는 xpath 형식 예)security-handler<서비스명>
	 */
	protected String HANDLER_SPEC = "";

	/**
	 * 보안상의 명세를 나타내는 xpath ROOT
	 */
	protected String HANDLER_ROOT = "";

	/**
	 * Handler의 초기화 메소드<br>
	 * 보안상의 명세를 얻을 XPATH인 HANDLER_ROOT 를 초기화 한다.<br>
	 * 
	 * @param handlerInfo <code>HandlerInfo</code>
	 * @see HandlerInfo
	 */
	@Override
	public void init(HandlerInfo handlerInfo) {
		// The service name must be read first, because the spec path is built from it. A missing
		// "service" entry leaves it null and the path then contains "<null>".
		super.init(handlerInfo);

		this.handlerInfo = handlerInfo;

		try {
			this.serviceName = (String) this.handlerInfo.getHandlerConfig()
					.get("service");

			// An unset keyname comes back as an empty string. Init still succeeds, and every
			// request later fails with LAFW_SEH_002.
			this.lafwKey = getKeyName();

			// getKeyName has already built HANDLER_ROOT when the spec was empty; this rebuilds it
			// from the same configuration.
			this.initHandlerRoot();

		} catch (Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm(
					"LWSecurityEncryptionHandler", "init", "LAFW_SEH_001",
					"init failed"));
			// Any failure here, including a missing handler config map, ends init with a
			// JAXRPCException carrying LAFW_SEH_001.
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm(
					"LWSecurityEncryptionHandler", "init", "LAFW_SEH_001", e
							.getMessage()), e);
		}
	}

	/**
	 * Handler의 SOAP Request를 암호화 하는 메소드.
	 * LAFWKEY 태그에 보안상값을 추가하여 SOAP Message사용자가 보았을 때 LAFWKEY를 확인할 수 있도록 하고,
	 * 서비스명과 키값으로 SOAP Envelope을 암호화한다.
	 * 
	 * @param messagecontext <code>MessageContext</code>
	 * @return boolean 처리가 성공적이면 true, 실패하면 JAXRPCException 발생
	 * @see MessageContext
	 */
	public boolean handleRequest(MessageContext messagecontext) {
		try {
			// Checked on every request rather than in init, so a handler without a key still
			// deploys but rejects each outgoing message.
			if (this.lafwKey == null || this.lafwKey.trim().equals("")) {
				throw new LWException("LAFW_SEH_002", "There is no LAFWKEY");
			}
			if (this.serviceName == null || this.serviceName.trim().equals("")) {
				throw new LWException("LAFW_SEH_003",
						"There is no serviceName");
			}

			// The cast fails for a context that is not a SOAP context; like every other error here
			// it is reported as LAFW_SEH_004.
			SOAPEnvelope soapEnvelope = ((SOAPMessageContext) messagecontext)
					.getMessage().getSOAPPart().getEnvelope();

			// The header is added before encryptRequest receives the envelope. If the envelope has
			// no Header element, getHeader returns null and the request fails.
			this.addLafwKeyHeader(soapEnvelope, this.lafwKey);

			LWSoapSecurityUtil.encryptRequest(soapEnvelope, this.lafwKey,
					this.serviceName);
		} catch (Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm(
					"LWSecurityEncryptionHandler", "handleRequest",
					"LAFW_SEH_004", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm(
					"LWSecurityEncryptionHandler", "handleRequest",
					"LAFW_SEH_004", e.getMessage()), e);

		}
		return true;
	}

	/**
	 * SOAP Header에 보안상의 값을 추가한다. SOAP Message를 보았을 때 사용자가 보도록 하기 위해서 LAFWKEY 태그를 추가하고
	 * 보안상의 값을 넣는다.
	 * 
	 * @param soapEnvelope <code>SOAPEnvelope</code>
	 * @param key <code>String</code>
	 * @exception SOAPException
	 * @see SOAPEnvelope
	 */
	private void addLafwKeyHeader(SOAPEnvelope soapEnvelope, String key)
			throws SOAPException {

		// The element is created with a local name only, with no namespace or prefix.
		soapEnvelope.getHeader()
				.addChildElement("LAFWKEY").addTextNode(
						key);

	}

	/**
	 * lafw.xml에서 보안 핸들러에 설정된 키이름(key/keyname)을 읽어와서 대문자로 리턴한다.<br>
	 * HANDLER_ROOT = /configuration/lafw/handler/security-handler&lt;HANDLER_SPEC&gt;
	 * 
	 * @return String lafwKey
	 * @exception LWException
	 */
	private String getKeyName() throws LWException {

		// HANDLER_SPEC falls back to "default", so after the first load it is normally non-empty
		// and is not loaded again.
		if ("".equals(this.HANDLER_SPEC)) {
			this.initHandlerRoot();
		}

		// Example: a service whose spec is "spec1" reads
		// /configuration/lafw/handler/security-handler<spec1>/key/keyname. The value is
		// upper-cased, so "key1" becomes "KEY1".
		return LWConfiguration.getInstance().getString(
				this.HANDLER_ROOT + "/" + SECURITY_KEYNAME, "")
				.toUpperCase();

	}

	/**
	 * security-handler 정책에 대한 정보를 읽어서 초기화 한다.<br>
	 * 
	 * @exception LWException
	 */
	private void initHandlerRoot() throws LWException {

		this.loadHandlerSpec();

		this.HANDLER_ROOT = HANDLER_PREFIX + "<" + this.HANDLER_SPEC
				+ ">";

	}

	/**
	 * 명세에서 security handler정책의 정보를 읽어온다.<br>
	 * 
	 * @exception LWException
	 */
	private void loadHandlerSpec() throws LWException {

		// Example: service "Order" gives
		// /configuration/lafw/services/service<Order>/security-handler. Without that entry the
		// spec is "default".
		String path = SPEC_PATH + "<" + this.serviceName + ">"
				+ "/" + HANDLER_NAME;

		this.HANDLER_SPEC = LWConfiguration.getInstance().getString(path,
				"default");

	}
}
