/*
 * JAX-RPC handler that zips a configured directory and attaches the archive to each outgoing SOAP
 * request, then removes the archive when the response arrives. init reads the service name and
 * resolves the configuration prefix for the service's compression-handler entry. handleRequest
 * lists the compression directory and writes laf_compression.zip into a new temporary directory.
 * It then attaches that file and stores it on the message context. handleResponse reads that File
 * back from the same context and deletes both the zip and its temporary directory.
 */
package lafx.ws.foundation.handler;

import java.io.File;
import java.nio.file.Files;
import java.util.StringTokenizer;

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
import lafx.ws.support.compression.ZipUtil;

public class LWCompressionHandler extends LWHandler {
	private HandlerInfo handlerInfo = null;
	private String serviceName = null;
	
	private static final String SERVICES_PATH = "/configuration/lafw/services/service";
	private static final String COMPRESSION_HANDLER_NAME = "compression-handler";
	private static final String HANDLER_PATH = "/configuration/lafw/handler/compression-handler";
	private static final String COMPRESSION_DIRECTORY = "compression-directory";
	private static final String EXT_FILTERS = "ext-filters";
	/**
	 * Used both as the zip's file name and as the message-context property key that passes the
	 * file from handleRequest to handleResponse.
	 */
	private static final String ZIP_FILE_NAME = "laf_compression.zip";
	
	private String handlerName = "";
	private String handlerPath = "";
	
	@Override
	public void init(HandlerInfo handlerInfo) {
		super.init(handlerInfo);
		this.handlerInfo = handlerInfo;
		try {
			serviceName = (String)this.handlerInfo.getHandlerConfig().get("service");
			resolveHandlerPath();
			if (serviceName == null || serviceName.trim().equals(""))
				throw new LWException("LAFW_ACH_001", "ServiceName is not found.");
		} catch(Exception e) {
	    	LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "init", "LAFW_ACH_003", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "init", "LAFW_ACH_003", e.getMessage()), e);
		}
	}
	
	public boolean handleRequest(MessageContext context) {
		SOAPMessage message = ((SOAPMessageContext)context).getMessage();
    	
		try {
        	String compDirPath = getCompressionDirectory();
        	File compDir = new File(compDirPath);
        	
        	// File.list returns null when the path is not a directory or cannot be listed, and
        	// then the request goes out unchanged. An existing empty directory returns an empty
        	// array and is still zipped.
        	if (compDir.list() == null)
        		return true;
        		
        	// 요청마다 따로 만든 임시 디렉토리에 zip을 만든다.
        	File zipFile = new File(Files.createTempDirectory("laf").toFile(), ZIP_FILE_NAME);
        	// Stored before compressing, so the context already refers to the file if compression
        	// or attaching throws.
        	context.setProperty(ZIP_FILE_NAME, zipFile);
        	ZipUtil.compress(compDir, zipFile);
        	LWAttachUtils.attachFile(message, zipFile);
		} catch (Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "handleRequest", "LAFW_ACH_005", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "handleRequest", "LAFW_ACH_005", e.getMessage()), e);
		}
		
		return true;
	}

	public boolean handleResponse(MessageContext context) {
		try{
			// The property is absent when handleRequest returned early, and then there is nothing
			// to remove.
			File zipFile = (File) context.getProperty(ZIP_FILE_NAME);
			if (zipFile != null){
				// The zip is removed first because File.delete removes a directory only when it is
				// empty.
				zipFile.delete();
				zipFile.getParentFile().delete();
			}
		} catch (Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "handleRequest", "LAFW_ACH_005", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentConsumerHandler", "handleRequest", "LAFW_ACH_005", e.getMessage()), e);
		}
		return true;
	}
	
	private String getCompressionDirectory() throws LWException {
		String compressDir = null;
		try {
			LWConfiguration config = LWConfiguration.getInstance();
			// Resolves the handler path again on each request, so the service's
			// compression-handler entry is read from configuration every time.
			resolveHandlerPath();
			
			compressDir = config.getString(handlerPath + "/" + COMPRESSION_DIRECTORY, "");
			if (compressDir == null || compressDir.trim().equals(""))
				throw new LWException("LAFW_ACH_011", "There is no compression directory at lafw.xml");
			if (compressDir.endsWith(File.separator) == false)
				compressDir = compressDir + File.separator;
		} catch(LWConfigurationException e) {
        	throw new LWException("LAFW_ACH_008", "To get save-directory failed: " + e.getMessage(), e);
		}

		return compressDir;
	}

	private String[] getExtensionFilters() throws LWException {
		String extFilters = null;
		String[] extArray = null;
		try 
		{			
			// Example: "txt, xml" becomes {"TXT", "XML"}. An empty setting gives a zero-length
			// array, and adjacent commas produce no token because StringTokenizer skips repeated
			// delimiters.
			extFilters = LWConfiguration.getInstance().getString(handlerPath + "/" + EXT_FILTERS,"").toUpperCase();
			StringTokenizer st = new StringTokenizer(extFilters, ",");
			extArray = new String[st.countTokens()];
			int i=0;
			while(st.hasMoreTokens()) {
				extArray[i] = st.nextToken().trim();
				i++;
			}
		} 
		catch (LWConfigurationException e) 
		{
			throw new LWException("LAFW_ACH_009", "getting extension Filter failed : " + e.getMessage(), e);
		}
		return extArray;
	}
	
	private void resolveHandlerPath() throws LWException {
		loadHandlerName();
		// Example: service "orders" whose compression-handler entry is "fast" gives
		// /configuration/lafw/handler/compression-handler<fast>, and "default" is the fallback
		// name when no entry is found.
		this.handlerPath = HANDLER_PATH + "<" + handlerName + ">";
	}
    
    private void loadHandlerName() throws LWException {
    	String servicePath = SERVICES_PATH + "<" + serviceName + ">/" + COMPRESSION_HANDLER_NAME;
    	handlerName = LWConfiguration.getInstance().getString(servicePath, "default");
    }
}
