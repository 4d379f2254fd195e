/*
 * Client-side JAX-RPC handler that attaches local files to outgoing SOAP requests and saves
 * attachments from incoming responses to disk. Which of the two directions it handles comes from a
 * consumer-mode setting read from configuration. init reads the service name and the file
 * descriptors from the handler config, then builds a configuration prefix for the
 * attachment-handler entry that the service names. Both handle methods read the mode and their
 * directory under that prefix on every call, so init must run first. handleRequest joins the send
 * directory with each descriptor's file name and passes the files to LWAttachUtils. handleResponse
 * saves the response's attachments into the receive directory. Any failure is logged and rethrown
 * as a JAXRPCException.
 */
package lafx.ws.foundation.handler;

import java.io.File;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;
import lafx.ws.foundation.attachment.LWAttachUtils;
import lafx.ws.foundation.attachment.LWFileInfo;

public class LWAttachmentConsumerHandler extends LWHandler {
	private HandlerInfo handlerInfo = null;
	private String serviceName = null;
	/**
	 * Set only in init from the "fileInfo" property; it stays null when that property is neither
	 * an LWFileInfo nor an array of them, and then handleRequest attaches nothing.
	 */
	private LWFileInfo[] fileInfos = null;
	
	private static final String SERVICES_PATH = "/configuration/lafw/services/service";
	private static final String ATTACHMENT_HANDLER_NAME = "attachment-handler";
	private static final String HANDLER_PATH = "/configuration/lafw/handler/attachment-handler";
	private static final String SEND_DIRECTORY = "send-directory";
	private static final String RECEIVE_DIRECTORY = "receive-directory";
	private static final String CONSUMER_MODE = "consumer-mode";
	
	private String handlerName = "";
	/**
	 * Configuration prefix for this handler's settings; it stays empty until resolveHandlerPath
	 * runs.
	 */
	private String handlerPath = "";
	
	@Override
	public void init(HandlerInfo handlerInfo) {
		super.init(handlerInfo);
		this.handlerInfo = handlerInfo;
		try {
			serviceName = (String)this.handlerInfo.getHandlerConfig().get("service");
			Object fileInfo = this.handlerInfo.getHandlerConfig().get("fileInfo");

			resolveHandlerPath();

			if (fileInfo instanceof LWFileInfo[])
				fileInfos = (LWFileInfo[]) fileInfo;
			else if (fileInfo instanceof LWFileInfo) {
				fileInfos = new LWFileInfo[1];
				fileInfos[0] = (LWFileInfo) fileInfo;
			}
			
			if (serviceName == null || serviceName.trim().equals(""))
				throw new LWException("LAFW_ACH_001", "ServiceName is not found.");
		} catch(Exception e) {
	    	LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "init", "LAFW_ACH_003", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "init", "LAFW_ACH_003", e.getMessage()), e);
		}
	}

	public boolean handleRequest(MessageContext context) {
		SOAPMessage message = ((SOAPMessageContext)context).getMessage();
		File[] files = null;
    	
		try {
        	if (fileInfos == null){
        		return true;
        	}

        	// The mode is read from configuration on every call, so a changed setting applies to
        	// the next request; RECEIVE_ONLY lets the request pass through untouched.
        	String consumerMode = getConsumerMode();
        	if(consumerMode.trim().equalsIgnoreCase("SEND_ONLY") || consumerMode.trim().equalsIgnoreCase("BOTH")){	

	        	String sendDirPath = getSendDirectory();
	
	        	// Every named file must exist; the first missing one throws before attachFiles is
	        	// reached, so no file from the set is attached.
	        	files = new File[fileInfos.length];
	        	for (int i = 0; i < fileInfos.length; i++) {
					// sendDirPath always ends in the separator, so "/data/send/" with file name
					// "a.txt" gives /data/send/a.txt.
					File file = new File(sendDirPath + fileInfos[i].getFileName());
					if (file.exists()) {
						files[i] = file;
					} else {
						throw new LWException("LAFW_ACH_004", "The file does not exist");
					}
	        	}
	        	
	        	LWAttachUtils.attachFiles(message, files);
        	}
		} catch (Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "handleRequest", "LAFW_ACH_005", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "handleRequest", "LAFW_ACH_005", e.getMessage()), e);
		}
		
		return true;
	}

	public boolean handleResponse(MessageContext context) {
		try {
			String consumerMode = getConsumerMode();
			if(consumerMode.trim().equalsIgnoreCase("RECEIVE_ONLY") || consumerMode.trim().equalsIgnoreCase("BOTH")){				

				String saveDirPath = getReceiveDirectory();
				SOAPMessage message = ((SOAPMessageContext)context).getMessage();
				LWAttachUtils.saveAttachments(message, saveDirPath);

			}
		} catch (Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "handleResponse", "LAFW_ACH_006", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "handleResponse", "LAFW_ACH_006", e.getMessage()));

		}
		return true;
	}
	
	private String getSendDirectory() throws LWException {
		String sendDir = null;
		try {
			sendDir = LWConfiguration.getInstance().getString(handlerPath + "/" + SEND_DIRECTORY,"");
			if (sendDir == null || sendDir.trim().equals(""))
				throw new LWException("LAFW_ACH_010", "There is no directory at lafw.xml");
			// Appending the separator lets callers join a bare file name directly onto the
			// directory.
			if (sendDir.endsWith(File.separator) == false)
				sendDir = sendDir + File.separator;
		} catch(LWConfigurationException e) {
			throw new LWException("LAFW_ACH_007", "To get directory failed: " + e.getMessage(), e);
		}
		
		return sendDir;
	}
	
	private String getReceiveDirectory() throws LWException {
		String saveDir = null;
		try {
			LWConfiguration config = LWConfiguration.getInstance();
			// Resolves the handler path again on each response, reading the service's handler name
			// from configuration before the directory lookup.
			resolveHandlerPath();
			
			saveDir = config.getString(handlerPath + "/" + RECEIVE_DIRECTORY, "");
			if (saveDir == null || saveDir.trim().equals(""))
				throw new LWException("LAFW_ACH_011", "There is no attachment directory at lafw.xml");
			if (saveDir.endsWith(File.separator) == false)
				saveDir = saveDir + File.separator;
		} catch(LWConfigurationException e) {
        	throw new LWException("LAFW_ACH_008", "To get save-directory failed: " + e.getMessage(), e);
		}

		return saveDir;
	}

	private String getConsumerMode() throws LWException {
		String attachMode = null;
		try {			
			// The value is uppercased but not trimmed before the checks below, so "both" passes
			// while " BOTH " fails and throws LAFW_ACH_012.
			attachMode = LWConfiguration.getInstance().getString(handlerPath + "/" + CONSUMER_MODE,"").toUpperCase();
			if (attachMode.trim().equals(""))
				throw new LWException("LAFW_ACH_012", "Wrong attachmode or wrong serviceName at lafw.xml");
			if ((!"SEND_ONLY".equals(attachMode)) && (!"RECEIVE_ONLY".equals(attachMode)) && (!"BOTH".equals(attachMode)))
 				throw new LWException("LAFW_ACH_012", "Wrong attachmode or wrong serviceName at lafw.xml");
		} catch (LWConfigurationException e) {
			throw new LWException("LAFW_ACH_009", "getting attachment mode failed : " + e.getMessage(), e);
		} 
		return attachMode;
	}
	
	private void resolveHandlerPath() throws LWException {
		loadHandlerName();
		// Example: for service "orders" whose attachment-handler entry is "big", the prefix
		// becomes /configuration/lafw/handler/attachment-handler<big>. With no entry, the
		// "default" fallback passed to getString gives ...<default>.
		this.handlerPath = HANDLER_PATH + "<" + handlerName + ">";
	}
    
    private void loadHandlerName() throws LWException {
    	String servicePath = SERVICES_PATH + "<" + serviceName + ">/" + ATTACHMENT_HANDLER_NAME;
    	handlerName = LWConfiguration.getInstance().getString(servicePath, "default");
    }

}
