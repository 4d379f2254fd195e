/*
 * Decrypts incoming SOAP requests before they reach the service. init stores the service name from
 * the handler config. handleRequest checks that name, takes the text of the header's first child
 * element and passes it, with the envelope and the service name, to
 * LWSoapSecurityUtil.decryptRequest. Failures are logged and rethrown as JAXRPCException.
 */
package lafx.ws.foundation.handler;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPPart;

import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;
import lafx.ws.foundation.security.LWSoapSecurityUtil;

public class LWSecurityDecryptionHandler extends LWHandler {

	private HandlerInfo handlerInfo = null;
	private String serviceName = null;
	/**
	 * Holds the header value of the most recent request; it is overwritten on each call.
	 */
	private String headerValue = null;

	@Override
	public void init(HandlerInfo hi) {
		super.init(hi);
		this.handlerInfo = hi;
		try{
			serviceName = (String) handlerInfo.getHandlerConfig().get("service");
		}catch(Exception e){
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWSecurityDecryptionHandler", "init", "LAFW_SDH_001", "init failed"));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWSecurityDecryptionHandler", "init", "LAFW_SDH_001", e.getMessage()), e);
		}
	}

	public boolean handleRequest(MessageContext messagecontext) {
		try {
			// The name is checked here rather than in init, so a missing name only fails when the
			// first request arrives.
			if(serviceName == null || serviceName.trim().equals(""))
				throw new LWException("LAFW_SDH_002", "There is no serviceName");
			SOAPMessageContext smc = (SOAPMessageContext) messagecontext;
			SOAPPart sp = smc.getMessage().getSOAPPart();
			SOAPEnvelope se = sp.getEnvelope();
			headerValue = getHeaderValue(se);
			LWSoapSecurityUtil.decryptRequest(se, headerValue, serviceName);
		} catch (Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWSecurityDecryptionHandler", "handleRequest", "LAFW_SDH_003", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWSecurityDecryptionHandler", "handleRequest", "LAFW_SDH_003", e.getMessage()), e);
		}
		// Returning true lets the chain continue once decryption has finished.
		return true;
	}
	
	// 헤더의 첫 번째 자식 요소 값을 반환한다.
	private String getHeaderValue(SOAPEnvelope env) throws SOAPException{
		SOAPHeader header = env.getHeader();
		// A missing header (getHeader returns null), an empty header or a first child that is not
		// a SOAPElement throws here. handleRequest catches the error and wraps it as LAFW_SDH_003.
		SOAPElement se = (SOAPElement) header.getChildElements().next();
		return se.getValue();
	}
}
