/*
 * Rewrites outgoing SOAP faults according to a mode read from the lafw fault-handler section
 * assigned to the service. init maps the service name to that section. handleFault then keeps or
 * strips the fault detail and replaces the fault string with the text between LWSvcException's
 * message tags, or with a configured default message. It throws a new SOAPFaultException carrying
 * the edited values, and any other mode or error ends as a JAXRPCException.
 */
package lafx.ws.foundation.handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPPart;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.exception.LWSvcException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;
import lafx.ws.support.xml.LWSoap;

public class LWFaultHandler extends LWHandler {
	private HandlerInfo handlerInfo = null;
	private String serviceName;
	
	/**
	 * Mode that keeps the detail; together with MSG_ONLY it is one of the two accepted modes, both
	 * compared case-insensitively.
	 */
	private static String defaultTraceLevel = "ALL";
	private static final String msgOnlyLevel = "MSG_ONLY";
	
	// service configuration path
	private static final String servicesPath = "/configuration/lafw/services/service";
	private static final String faultHandlerKey = "fault-handler";
	
	// lafw.xml path
	private static final String faultHandlerPath = "/configuration/lafw/handler/fault-handler"; 
	private static final String modeKey = "mode";
	private static final String defaultMessageKey = "default-message";
	
	private String handlerName = "";
	private String configPath = "";

	@Override
	public void init(HandlerInfo hi) {
		super.init(hi);
		try {
			this.handlerInfo = hi;
			this.serviceName = (String) this.handlerInfo.getHandlerConfig().get("service");
			
			// An empty service name aborts init, wrapped as LAFW_FHD_002.
			if(this.serviceName.equals(null) || this.serviceName.equals("")) 
				throw new LWException("LAFW_FHD_001", "ServiceName is not found.");
			
			loadConfigPath();
		} catch(Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWFaultHandler", "init", 
									"LAFW_FHD_002", e.getMessage()));			
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWFaultHandler", "init", 
									"LAFW_FHD_002", e.getMessage()), e);
		}
	}

	/**
	 * Never returns normally: every path ends in a thrown exception.
	 */
	public boolean handleFault(MessageContext context) {
		SOAPPart sp = ((SOAPMessageContext)context).getMessage().getSOAPPart();
		
		try {
			// Read on every fault, so configuration changes apply without re-init. An unset mode
			// yields "" and falls into the error branch.
			String traceLevel = getMode();
			if(traceLevel.equalsIgnoreCase(defaultTraceLevel) || traceLevel.equalsIgnoreCase(msgOnlyLevel)) {
				SOAPFault sf = sp.getEnvelope().getBody().getFault();
				
				// msg_only의 경우에는 detail 노드를 지운다.
				if(traceLevel.equalsIgnoreCase(msgOnlyLevel)){
					// Strips the detail from the message itself; copyDetail separately gives the
					// thrown fault an empty Detail in this mode.
					removeDetail(sf);
				}

				String newFaultString = extractFaultMessage(sf.getFaultString());
				
				// null means the original string lacks a complete tag pair. The default message
				// used instead may itself be "" when unset.
				if(newFaultString == null){
					newFaultString = getDefaultMessage();	
				}
				sf.setFaultString(newFaultString);
				// Axis는 handler가 고친 fault가 아닌 처음 fault로 응답하므로 고친 fault를 던진다.
				Name code = sf.getFaultCodeAsName();
				// Builds the QName from the edited fault's code; the detail comes from copyDetail,
				// which is empty for MSG_ONLY.
				throw new SOAPFaultException(new QName(code.getURI(), code.getLocalName()), newFaultString, sf.getFaultActor(), copyDetail(sf, traceLevel.equalsIgnoreCase(msgOnlyLevel)));
			} else {
				// Thrown inside the try, so the generic catch below logs it and wraps it again
				// under LAFW_FHD_004.
				throw new JAXRPCException(	LWLogUtils.toDefaultLogForm("FaultHandler", "handleFault", 
								"LAFW_FHD_004", "No FaultTraceLevel or invalid FaultTraceLevel"));
			}
		} catch(SOAPFaultException e) {
			// Rethrown unchanged so the edited fault is not turned into a generic JAXRPCException.
			throw e;
		} catch(Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWFaultHandler", "handleFault", 
					"LAFW_FHD_004", e.getMessage()));			
			throw new JAXRPCException(	LWLogUtils.toDefaultLogForm("FaultHandler", "handleFault", 
							"LAFW_FHD_004", e.getMessage()), e);
		}
	}
	
	private String getDefaultMessage() throws Exception {
		return LWConfiguration.getInstance().getString(this.configPath + "/" + defaultMessageKey, "");
	}
	
	private String getMode() throws Exception {
		return LWConfiguration.getInstance().getString(this.configPath + "/" + modeKey, "").toUpperCase();
	}
	
	private void removeDetail(SOAPFault sf){
		Detail d = sf.getDetail();
		if(d != null){
			d.detachNode();
		}
	}
	
	// Axis가 읽은 fault의 detail은 Detail 객체가 아니므로, msg_only가 아니면 그 항목을 새 Detail로 옮긴다.
	private Detail copyDetail(SOAPFault sf, boolean msgOnly) throws SOAPException {
		// Always returns a Detail, never null, so the thrown fault carries a detail element even
		// when it is empty.
		Detail detail = SOAPFactory.newInstance().createDetail();
		SOAPElement d = LWSoap.findFirstElementsByName(sf, "detail");
		if(msgOnly || d == null) {
			return detail;
		}
		// Children are gathered into a list first so that adding them to the new Detail cannot
		// disturb the iteration over d's children. Children that are not SOAPElements, such as
		// text nodes, are dropped.
		List entries = new ArrayList();
		for(Iterator i = d.getChildElements(); i.hasNext(); ) {
			entries.add(i.next());
		}
		for(int i = 0; i < entries.size(); i++) {
			if(entries.get(i) instanceof SOAPElement) {
				detail.addChildElement((SOAPElement) entries.get(i));
			}
		}
		return detail;
	}

	private String extractFaultMessage(String str){
		return extractBetween(str, LWSvcException.getMSG_TAG_HEADER(), LWSvcException.getMSG_TAG_FOOTER());
	}

	// start와 end 사이의 문자열을 반환한다. 찾지 못하면 null
	private String extractBetween(String str, String start, String end) {

        // Any null argument yields null, which handleFault treats like a missing tag pair.
        if ((str == null) || (start  == null) || (end == null))
            return null;

        // Example: str "xx[a]hello[b]yy" with start "[a]" and end "[b]" gives startIdx 2 and
        // endIdx 10, so substring(5, 10) returns "hello".
        int startIdx = str.indexOf(start);
        if (-1 != startIdx) {
            // The end tag is searched only after the start tag, so an end tag placed earlier is
            // ignored.
            int endIdx = str.indexOf(end,
                    startIdx + start.length());
            if (-1 != endIdx) { 
                return str.substring(startIdx + start.length(),
                        endIdx);
            }
        }
        return null;
    }
	
	private void loadConfigPath() throws LWException {
		loadHandlerName();
		this.configPath = this.faultHandlerPath + "<" + this.handlerName + ">";
	}
	
	private void loadHandlerName() throws LWException {
		// /configuration/lafw/services/service<serviceName>/fault-handler
		String key = this.servicesPath + "<" + this.serviceName + ">/" + this.faultHandlerKey;
		this.handlerName = 
			LWConfiguration.getInstance().getString(key, "default");
	}
}
