/*
 * Server-side JAX-RPC handler that saves attachments from incoming SOAP requests and attaches
 * files named in outgoing responses. A provider-mode setting decides which directions are active.
 * init checks the service name and resolves the configuration prefix once, and later calls read
 * the mode and directories under that prefix. On the response path, the SOAP body is reparsed,
 * every attachFile element is searched for fileName elements, and each name is resolved against
 * the send directory. Each resolved file must lie inside that directory and must exist before any
 * file is attached. Errors are logged and rethrown as JAXRPCException.
 */
package lafx.ws.foundation.handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;
import lafx.ws.foundation.attachment.LWAttachUtils;

public class LWAttachmentProviderHandler extends LWHandler {
	
	private static final String SERVICES_PATH = "/configuration/lafw/services/service";
	private static final String ATTACHMENT_HANDLER_NAME = "attachment-handler";
	private static final String HANDLER_PATH = "/configuration/lafw/handler/attachment-handler";
	private static final String SEND_DIRECTORY = "send-directory";
	private static final String RECEIVE_DIRECTORY = "receive-directory";
	private static final String PROVIDER_MODE = "provider-mode";
	private HandlerInfo handlerInfo = null;
	private String serviceName = null;

	private String handlerName = "";
	/**
	 * Set only through resolveHandlerPath, which is called only from init, so the handler name is
	 * fixed for the life of this instance. The mode and directories are still read on every call.
	 */
	private String handlerPath = "";
	
	@Override
	public void init(HandlerInfo handlerInfo) {
		super.init(handlerInfo);
		this.handlerInfo = handlerInfo;
		try {
			serviceName = (String)this.handlerInfo.getHandlerConfig().get("service");
			// The name is checked before the path is resolved, so a missing service name fails
			// init before any configuration lookup.
			if (serviceName == null || serviceName.trim().equals(""))
				throw new LWException("LAFW_ACH_001", "ServiceName is not found.");
			
			resolveHandlerPath();
		} catch(Exception e) {
	    	LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "init", "LAFW_ASH_002", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "init", "LAFW_ASH_002", e.getMessage()), e);
		}
	}


	public boolean handleRequest(MessageContext context) {
		try {
			SOAPMessage request = ((SOAPMessageContext)context).getMessage();
			// RECEIVE_ONLY and BOTH save the incoming request's attachments; SEND_ONLY leaves the
			// request unchanged.
			String providerMode = getProviderMode();
			if(providerMode.trim().equalsIgnoreCase("RECEIVE_ONLY") || providerMode.trim().equalsIgnoreCase("BOTH")){				
				String receiveDirPath = getReceiveDirectory();
				LWAttachUtils.saveAttachments(request, receiveDirPath);
			}
		} catch(Exception e) {
	    	LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "handleRequest", "LAFW_ASH_003", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "handleRequest", "LAFW_ASH_003", e.getMessage()), e);
			
		}
		return true;
	}
	
	public boolean handleResponse(MessageContext context) {
		try {
			// getProviderMode has already trimmed and uppercased the value, so exact comparisons
			// are enough here.
			String providerMode = getProviderMode();
			//  프로바이더 모드가 SEND_ONLY, BOTH일 때만 다시 SOAP Message에 Attachment를 추가한다.
			if(providerMode.equals("SEND_ONLY") || providerMode.equals("BOTH")){				
				String sendDirPath = getSendDirectory();
				File sendDir = new File(sendDirPath);
				// Files are gathered first and attached only after every name passes both checks,
				// so one bad name leaves the response with no attachments.
				List targets = new ArrayList();
				SOAPMessage msg = ((SOAPMessageContext)context).getMessage();
				// Axis의 응답 객체를 XML element로 읽을 수 있도록 다시 읽는다.
				msg.getSOAPPart().setContent(msg.getSOAPPart().getContent());
				List aList = new ArrayList();
				// Each fileName text found under an attachFile element is treated as a path
				// relative to the send directory.
				collectElements(msg.getSOAPPart().getEnvelope().getBody(), "attachFile", aList);
				for(Iterator i = aList.iterator(); i.hasNext(); ) {
					SOAPElement aFile = (SOAPElement)i.next();
					List fList = new ArrayList();
					collectElements(aFile, "fileName", fList);
					for(Iterator j = fList.iterator(); j.hasNext(); ) {
						SOAPElement f = (SOAPElement)j.next();
						// With send directory "/data/send/" and value "a.txt" this is
						// /data/send/a.txt; a value such as "../x" resolves outside the directory
						// and is refused below.
						File tarFile = new File(sendDirPath + f.getValue());
						if (!isInsideDirectory(sendDir, tarFile))
							throw new LWException("LAFW_ASH_005", "The file is not in the send directory: " + f.getValue());
						if (tarFile.exists())
							targets.add(tarFile);
						else
							throw new LWException("LAFW_ASH_005", "The file does not exist: " + tarFile.getPath());
					}
				}
				// A body with no attachFile or fileName elements yields an empty list, and the
				// message gets no attachments.
				if(targets.size() > 0){
					LWAttachUtils.attachFiles(msg, (File[])targets.toArray(new File[targets.size()]));
				}
			}
		} catch (Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "handleResponse", "LAFW_ASH_006", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "handleResponse", "LAFW_ASH_006", e.getMessage()), e);
		}
		
		return true;
	}	
	
	private String getSendDirectory() throws LWException {
		String sendDir = null;
		try {
			sendDir = LWConfiguration.getInstance().getString(handlerPath + "/" + SEND_DIRECTORY, "");
			if(sendDir == null || sendDir.trim().equals(""))
				throw new LWException("LAFW_ASH_007", "There is no directory at lafw.xml");
			if(sendDir.endsWith(File.separator) == false)
				sendDir = sendDir + File.separator;
		} catch (LWConfigurationException e) {
        	throw new LWException("LAFW_ASH_008", "To get directory failed: " + e.getMessage(), e);
		} 
		return sendDir ;
	}
	
	private String getReceiveDirectory() throws LWException {
		String saveDir = null;
		try {
			saveDir = LWConfiguration.getInstance().getString(handlerPath + "/" + RECEIVE_DIRECTORY, "");
			if(saveDir == null || saveDir.trim().equals(""))
				throw new LWException("LAFW_ASH_009", "There is no attachment directory at lafw.xml");
			if(saveDir.endsWith(File.separator) == false)
				saveDir = saveDir + File.separator;
		} catch (LWConfigurationException e) {
        	throw new LWException("LAFW_ASH_010", "To get save-directory failed: " + e.getMessage(), e);
		} 
		return saveDir ;
	}
	private String getProviderMode() throws LWException {
		String attachMode = null;
		try {
			// The value is trimmed and uppercased before validation, so " both " is accepted as
			// BOTH; an empty value or any other word throws LAFW_ASH_011.
			attachMode = LWConfiguration.getInstance().getString(handlerPath + "/" + PROVIDER_MODE, "").trim().toUpperCase();
			if(attachMode.length() < 1 || (!( "RECEIVE_ONLY".equals(attachMode)
					|| "SEND_ONLY".equals(attachMode)
					|| "BOTH".equals(attachMode ))))
 				throw new LWException("LAFW_ASH_011", "Wrong attachmode or wrong serviceName at lafw.xml");
		} catch (LWConfigurationException e) {
			throw new LWException("LAFW_ASH_012", "getting attachment mode failed : " + e.getMessage(), e);
		} 
		return attachMode;
	}
	
	/**
	 * Depth-first search that adds an element whose local name matches, ignoring case, and does
	 * not look inside it, so a match nested within another match is not collected. Non-element
	 * children such as text nodes are skipped.
	 */
	private void collectElements(SOAPElement parent, String localName, List result) {

		if (!hasLocalName(parent,localName)){

			for (Iterator i = parent.getChildElements(); i.hasNext();) {
				Object elem = i.next();
				if (elem instanceof SOAPElement)
					collectElements((SOAPElement)elem, localName, result);
			}
		}else
			result.add(parent);
	}
	
	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links. The trailing
	 * separator on the base keeps /data/send2/x from counting as inside /data/send. An IOException
	 * from getCanonicalPath reaches handleResponse's catch and becomes a JAXRPCException.
	 */
	private boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private boolean hasLocalName(SOAPElement elem, String localName) {
		if(elem.getElementName().getLocalName().equalsIgnoreCase(localName))
			return true;
		else
			return false;
	}	

	private void resolveHandlerPath() throws LWException {	
		loadHandlerName();
		// Example: service "orders" with no attachment-handler entry gets the "default" fallback,
		// giving /configuration/lafw/handler/attachment-handler<default>.
		this.handlerPath = HANDLER_PATH + "<" + handlerName + ">";
	}
	
	private void loadHandlerName() throws LWException {
		String servicePath = SERVICES_PATH + "<" + serviceName + ">/" + ATTACHMENT_HANDLER_NAME;
		handlerName = LWConfiguration.getInstance().getString(servicePath, "default");
	}
}
