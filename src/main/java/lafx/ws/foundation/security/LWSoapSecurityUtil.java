package lafx.ws.foundation.security;

import java.util.Iterator;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

/**
 * SOAP 메시지에 대한 보안처리 관련 유틸리티 클래스.
 */
public class LWSoapSecurityUtil {
	
	protected static final String SPEC_PATH = "/configuration/lafw/services/service";
	protected static final String HANDLER_NAME = "security-handler";
	protected static final String HANDLER_PREFIX = "/configuration/lafw/handler/security-handler";
	protected static final String SECURITY_ALGORITHM = "algorithm";

	/**
	 * 주어진 서비스에서 설정된 클래스(implementation) 를 이용하여 알고리즘 객체 반환.
	 * 
	 * @param serviceName
	 * @return
	 * @throws LWException
	 */
	public static LWAbstractSecurity getSecurityAlgorithm(String serviceName)
			throws LWException {

		LWAbstractSecurity security = null;

		try {
			String algorithm = getAlgorithm(serviceName);
			// A new instance is created on every call through the thread context class loader. The
			// configured class needs an accessible no-argument constructor and must extend
			// LWAbstractSecurity.
			security = (LWAbstractSecurity) Thread.currentThread()
					.getContextClassLoader().loadClass(algorithm).newInstance();
		} catch (LWConfigurationException ce) {
			// Configuration errors keep their own code. Every other failure, including a missing
			// class or a failed cast, is reported as LAFW_SSU_001.
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWSoapSecurityUtil", "getSecurityAlgorithm", ce.getCode()), ce.getMessage());
			throw new LWException(ce.getCode(), ce.toString() + ":" + ce.getMessage(), ce);
		} catch (Exception ex) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm(
					"LWSoapSecurityUtil", "getSecurityAlgorithm",
					"LAFW_SSU_001", ex.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm(
					"LWSoapSecurityUtil", "getSecurityAlgorithm",
					"LAFW_SSU_001", ex.getMessage()), ex);
		}
		return security;
	}

	/**
	 * 주어진 SOAP 엘리먼트를 설정을 이용하여 암호화
	 * 
	 * @param env
	 * @param alias
	 * @param serviceName
	 * @throws LWException
	 * @throws SOAPException
	 */
	public static void encryptRequest(SOAPEnvelope env, String alias,
			String serviceName) throws LWException, SOAPException {
		// Only the body is processed; header content is left as it is.
		encryptAllSOAPElement(env.getBody(), alias, serviceName);
	}

	/**
	 * 주어진 elem 내의 모든 element 암호화 (jaxm 용)
	 * 
	 * @param elem
	 * @param alias
	 * @param serviceName
	 * @throws LWException
	 * @throws SOAPException
	 */
	public static void encryptAllSOAPElement(SOAPElement elem, String alias,
			String serviceName) throws LWException, SOAPException {

		for (Iterator it = elem.getChildElements(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof SOAPElement) {
				encryptAllSOAPElement((SOAPElement) obj, alias, serviceName);
			} else {
				// Any child that is not an element is cast to Text in encryptSOAPElement. The
				// algorithm is looked up and instantiated again for each such node.
				encryptSOAPElement(elem, obj, alias, serviceName);
			}
		}
	}

	/**
	 * element 암호화 (jaxm 버전)
	 * 
	 * @param elem
	 * @param obj
	 * @param alias
	 * @param serviceName
	 * @throws SOAPException
	 * @throws LWException
	 */
	public static void encryptSOAPElement(SOAPElement elem, Object obj, String alias,
			String serviceName) throws SOAPException, LWException {

		//JAXM Text node로...
		javax.xml.soap.Text text = (javax.xml.soap.Text) obj;
		
		String value = text.getValue();
		LWAbstractSecurity security = getSecurityAlgorithm(serviceName);
		String newValue = security.encrypt(security.getKey(alias, serviceName),
				value);
		// The old node is detached first so the element does not hold both values. The new text is
		// appended as the last child, so among mixed children it moves to the end.
		text.detachNode();
		elem.addTextNode(newValue);
	}

	/**
	 * SOAP 엘리먼트를 복호화 설정을 이용하여
	 * 
	 * @param env
	 * @param alias
	 * @param serviceName
	 * @throws LWException
	 * @throws SOAPException
	 */
	public static void decryptRequest(SOAPEnvelope env, String alias,
			String serviceName) throws LWException, SOAPException {
		decryptAllSOAPElement(env.getBody(), alias, serviceName);
	}

	/**
	 * 주어진 elem 내의 모든 element 복호화.
	 * 
	 * @param elem
	 * @param alias
	 * @param serviceName
	 * @throws LWException
	 * @throws SOAPException
	 */
	public static void decryptAllSOAPElement(SOAPElement elem, String alias,
			String serviceName) throws LWException, SOAPException {

		for (Iterator it = elem.getChildElements(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof SOAPElement) {
				decryptAllSOAPElement((SOAPElement) obj, alias, serviceName);
			} else {
				decryptSOAPElement(elem, obj, alias, serviceName);
			}
		}
	}

	/**
	 * JAXM 버전
	 * @param elem
	 * @param obj
	 * @param alias
	 * @param serviceName
	 * @throws SOAPException
	 * @throws LWException
	 */
	public static void decryptSOAPElement(SOAPElement elem, Object obj, String alias, String serviceName) 
		throws SOAPException, LWException {

		// node (Text Node) 를 구한 후 복호화.
		javax.xml.soap.Text text = (javax.xml.soap.Text) obj;
		String value = text.getValue();
		LWAbstractSecurity security = getSecurityAlgorithm(serviceName);

		//alias 와 serviceName으로 키를 얻어 값을 복호화하고
		//기존 Text 노드를 복호화된 값으로 바꾼다.
		String newValue = security.decrypt(security.getKey(alias, serviceName), value);
		// Same replacement as in encryptSOAPElement: detach, then append the decrypted text as the
		// last child.
		text.detachNode();
		elem.addTextNode(newValue);
	}
	
	/**
	 * 주어진 서비스에 대한 핸들러 알고리즘 클래스명 구함.
	 * 
	 * @param serviceName
	 * @return
	 * @throws LWException
	 */
	protected static String getAlgorithm(String serviceName) throws LWException {
		// An unconfigured algorithm comes back as an empty class name rather than null, so the
		// failure only shows up when the class is loaded.
		return LWConfiguration.getInstance().getString(
				getHandlerRoot(serviceName) + "/" + SECURITY_ALGORITHM, "");
	}

	/**
	 * 주어진 서비스 명에 맞는 핸들러 path 구함.
	 * 
	 * @param serviceName
	 * @return
	 * @throws LWException
	 */
	protected static String getHandlerRoot(String serviceName)
			throws LWException {
		// Example: handler spec "default" gives
		// "/configuration/lafw/handler/security-handler<default>". The algorithm key is read under
		// this root.
		return HANDLER_PREFIX + "<" + getHandlerSpec(serviceName) + ">";
	}

	/**
	 * 주어진 서비스에 대한 핸들러 spec path 구함.
	 * 
	 * @param serviceName
	 * @return
	 * @throws LWException
	 */
	protected static String getHandlerSpec(String serviceName)
			throws LWException {
		// For service "svcA" the key is
		// "/configuration/lafw/services/service<svcA>/security-handler". A service with no entry
		// falls back to the handler spec "default".
		String xPath = SPEC_PATH + "<" + serviceName + ">/" + HANDLER_NAME;
		return LWConfiguration.getInstance().getString(xPath, "default");
	}

}
