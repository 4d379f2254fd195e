/*
 * Writes each request, response and fault SOAP message passing through a service to the info log.
 * init maps the service name to a log-handler section. Each handle method builds an entry headed
 * by the message type, with the message text chosen by the section's mode (ALL, HEADER or BODY).
 * It prints the entry through the configured spec when one is set. The methods return true so
 * processing continues, and failures are logged to lafj and thrown as JAXRPCException.
 */
package lafx.ws.foundation.handler;

import java.io.ByteArrayOutputStream;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

public class LWLogHandler extends LWHandler {
	/**
	 * Labels put at the head of each entry so the three directions can be told apart in the log.
	 */
	private static String requestMessageType = "REQUEST_SOAP_MESSAGE";
	private static String responseMessageType = "RESPONSE_SOAP_MESSAGE";
	private static String faultMessageType = "FAULT_SOAP_MESSAGE";
	
	private HandlerInfo handlerInfo = null;
	private String serviceName;
	
	private static final String servicesPath = "/configuration/lafw/services/service";
	private static final String logHandlerKey = "log-handler";
    
	private static final String logHandlerPath = "/configuration/lafw/handler/log-handler";
    private static final String modeKey = "mode";
	private static final String specKey = "spec";
	
	private String handlerName = "";
	private String configPath = "";

	@Override
	public void init(HandlerInfo hi) {
		super.init(hi);
		try {
			handlerInfo = hi;
			this.serviceName = (String) handlerInfo.getHandlerConfig().get("service");
			// An empty service name aborts init, wrapped as LAFW_LHD_004.
			if(this.serviceName.equals(null) || this.serviceName.equals("")) {
				throw new LWException("LAFW_LHD_002", "ServiceName is not found.");
			}
			// configPath stays fixed after this; mode and spec are re-read under it for every
			// message.
			loadConfigPath();
		} catch(Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWLogHandler", "init", 
							"LAFW_LHD_004", e.getMessage()));			
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWLogHandler", "init", 
							"LAFW_LHD_004", e.getMessage()), e);
		}
	}
	
	public boolean handleRequest(MessageContext context) {
		try {
			SOAPMessageContext smc = (SOAPMessageContext) context;
			String logEntry = buildLogEntry(requestMessageType, smc);
			
			// A non-empty spec is passed to the two-argument println; otherwise the entry goes to
			// the default info output.
			String spec = LWConfiguration.getInstance().getString(this.configPath + "/" + specKey, "");
			if("".equals(spec)){
				LWLog.info.println(logEntry);
			}else{
				LWLog.info.println(spec, logEntry);
			}
			return true;
		} catch(Exception e) {
			// Only a fixed phrase is logged here, while the thrown exception carries the
			// underlying message.
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWLogHandler", "handleRequest", 
					"LAFW_LHD_001", "handleRequest failed"));			
			throw new JAXRPCException(	LWLogUtils.toDefaultLogForm("LWLogHandler", "handleRequest", 
							"LAFW_LHD_001", e.getMessage()), e);
		}
	}

	public boolean handleResponse(MessageContext context) {
		try {
			SOAPMessageContext smc = (SOAPMessageContext) context;
			String logEntry = buildLogEntry(responseMessageType, smc);
			
			String spec = LWConfiguration.getInstance().getString(this.configPath + "/" + specKey, "");
			if("".equals(spec)){
				LWLog.info.println(logEntry);
			}else{
				LWLog.info.println(spec, logEntry);
			}
			return true;
		} catch(Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWLogHandler", "handleResponse", 
					"LAFW_LHD_002", "handleResponse failed"));			
			throw new JAXRPCException(	LWLogUtils.toDefaultLogForm("LWLogHandler", "handleResponse", 
							"LAFW_LHD_002", e.getMessage()), e);
		}
	}

	public boolean handleFault(MessageContext context) {
		try {
			SOAPMessageContext smc = (SOAPMessageContext) context;
			String logEntry = buildLogEntry(faultMessageType, smc);
			String spec = LWConfiguration.getInstance().getString(this.configPath + "/" + specKey, "");
			if("".equals(spec)){
				LWLog.info.println(logEntry);
			}else{
				LWLog.info.println(spec, logEntry);
			}
			return true;
		} catch(Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWLogHandler", "handleFault", 
					"LAFW_LHD_003", "handleFault failed"));			
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWLogHandler", "handleFault", 
							"LAFW_LHD_003", e.getMessage()), e);
		}
	}

	private String buildLogEntry(String msgType, SOAPMessageContext smc) throws LWException {		
		String strMessage = getMessageText(smc);		
		StringBuffer sb = new StringBuffer();
		// Example entry start: " - [Message Type : REQUEST_SOAP_MESSAGE]" followed by a newline
		// and the message text.
		sb.append(" - [Message Type : ").append(msgType).append("]\n");		
		sb.append(strMessage);		
		return sb.toString();
	}

	private String getMessageText(SOAPMessageContext smc) throws LWException {
		String mode = null, message = null;
		
		try {
			// Read on every message and upper-cased, so "all" and "ALL" behave alike.
			mode = LWConfiguration.getInstance().get(this.configPath + "/" + this.modeKey).toUpperCase();
			SOAPMessage msg = smc.getMessage();
			
			if ("ALL".equals(mode)) {
				if (msg != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// An identity Transformer serializes the whole SOAP part, envelope included; a
					// null message leaves message null and produces "".
					TransformerFactory.newInstance().newTransformer().transform(msg.getSOAPPart().getContent(), new StreamResult(baos));
					// Names the charset for decoding the bytes; an empty value uses the platform
					// default charset, and an unknown name raises UnsupportedEncodingException,
					// which the catch below wraps.
					String encodingType = LWConfiguration.getInstance().getString("/configuration/lafw/encoding-type","");
					if ("".equals(encodingType)){
						message = baos.toString();
					} else {
						message = baos.toString(encodingType);
					}
				}
			} else if("HEADER".equals(mode)) {
				String wasName = LWConfiguration.getInstance().getString("/configuration/lafw/was-name", "");
				// When was-name is JEUS, only ALL yields content; HEADER and BODY log this fixed
				// warning instead.
				if ("JEUS".equals(wasName.toUpperCase())) {					
					message = "!!!Warning!!! Jeus only have 'all' value in 'log-handler' of lafw.xml";
				} else {
					SOAPHeader header = msg.getSOAPPart().getEnvelope().getHeader();
					if (header != null) {
						// The element's toString output is logged as given, so its form depends on
						// the SAAJ implementation in use.
						message = header.toString();
					}
				}
			} else if ("BODY".equals(mode)) {
				String wasName = LWConfiguration.getInstance().getString("/configuration/lafw/was-name", "");
				if ("JEUS".equals(wasName.toUpperCase())) {					
					message = "!!!Warning!!! Jeus only have 'all' value in 'log-handler' of lafw.xml";
				} else {
					SOAPBody body = msg.getSOAPPart().getEnvelope().getBody();
					if (body != null) {
						message = body.toString();
					}
				}
			} else {
				// Reached for any other mode, including an unset one that reads as empty.
				throw new LWException("LAFW_LHD_005", 
						"Log Handler Mode is incorrectly registered in lafw.xml");
			}
			
			// Puts each '<' on a new line for readability, e.g. "<a><b/></a>" becomes
			// "\n<a>\n<b/>\n</a>".
			return message == null ? "" : message.replaceAll("<", "\n<");
		} catch (Exception e) {
			throw new LWException("LAFW_LHD_006",
					"changing SOAPEnvelop object to xml string failed : " + e.getMessage(), e);
		}
	}
	
	private void loadConfigPath() throws LWException {
		loadHandlerName();
		// ex. /CONFIGURATION/LAFW/HANDLER/LOG-HANDLER/MODE
		this.configPath = this.logHandlerPath + "<" + this.handlerName + ">";
	}
	
	/**
	 * An unmapped service falls back to the log-handler section named "default".
	 */
	private void loadHandlerName() throws LWException {
		// /configuration/lafw/services/service<HR010>/log-handler
		String key = this.servicesPath + "<" + this.serviceName + ">/" + this.logHandlerKey;
		this.handlerName = 
			LWConfiguration.getInstance().getString(key, "default");
	}
}
