package lafx.ws.foundation.handler;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPPart;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.exception.LWSvcException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

public class LWFaultHandler extends LWHandler {
	private HandlerInfo handlerInfo = null;
	private String serviceName;
	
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
		try {
			this.handlerInfo = hi;
			this.serviceName = (String) this.handlerInfo.getHandlerConfig().get("service");
			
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

	public boolean handleFault(MessageContext context) {
		SOAPPart sp = ((SOAPMessageContext)context).getMessage().getSOAPPart();
		
		try {
			String traceLevel = getMode();
			if(traceLevel.equalsIgnoreCase(defaultTraceLevel) || traceLevel.equalsIgnoreCase(msgOnlyLevel)) {
				SOAPFault sf = sp.getEnvelope().getBody().getFault();
				
				// msg_only의 경우에는 detail 노드를 지운다.
				if(traceLevel.equalsIgnoreCase(msgOnlyLevel)){
					removeDetail(sf);
				}

				String newFaultString = extractFaultMessage(sf.getFaultString());
				
				if(newFaultString == null){
					newFaultString = getDefaultMessage();	
				}
				sf.setFaultString(newFaultString);
				// Axis는 handler가 고친 fault가 아닌 처음 fault로 응답하므로 고친 fault를 던진다.
				Name code = sf.getFaultCodeAsName();
				throw new SOAPFaultException(new QName(code.getURI(), code.getLocalName()), newFaultString, sf.getFaultActor(), sf.getDetail());
			} else {
				throw new JAXRPCException(	LWLogUtils.toDefaultLogForm("FaultHandler", "handleFault", 
								"LAFW_FHD_004", "No FaultTraceLevel or invalid FaultTraceLevel"));
			}
		} catch(SOAPFaultException e) {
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
	
	private String extractFaultMessage(String str){
		return extractBetween(str, LWSvcException.getMSG_TAG_HEADER(), LWSvcException.getMSG_TAG_FOOTER());
	}

	// start와 end 사이의 문자열을 반환한다. 찾지 못하면 null
	private String extractBetween(String str, String start, String end) {

        if ((str == null) || (start  == null) || (end == null))
            return null;

        int startIdx = str.indexOf(start);
        if (-1 != startIdx) {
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
