/*
 * Unpacks zipped SOAP attachments on the request path into a directory chosen from the lafw
 * configuration. init takes the service name from the handler config and maps it to a named
 * decompression-handler section. Each handleRequest re-reads that mapping and reads the base
 * directory, an optional domain subfolder and an optional date subfolder. It then saves the
 * attachments there and expands and deletes any returned zip file. Every failure is logged and
 * rethrown as a JAXRPCException, which stops the handler chain.
 */
package lafx.ws.foundation.handler;

import java.io.File;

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
import lafx.ws.support.compression.ZipUtil;
import lafx.ws.support.time.LWDate;
import lafx.ws.support.xml.LWSoap;

public class LWDeCompressionHandler extends LWHandler {

	// context
	private HandlerInfo handlerInfo = null;
	/**
	 * Taken from the handler config under "service"; it selects which decompression-handler
	 * section this service uses.
	 */
	private String serviceName = null;
	
	// service configuration path
	private static final String servicesPath = "/configuration/lafw/services/service";
	private static final String decompressionHandlerKey = "decompression-handler";
	
	// lafw.xml path
	// /configuration/lafw/handler/decompression-handler<decompression-handler1>/decompression-directory
	private static final String decompressionHandlerPath = "/configuration/lafw/handler/decompression-handler";
	private static final String decompressionDirectoryKey = "decompression-directory";
	
	private static final String domainElement = "domain";
	private static final String domainKeyElement = "domain-key";
	private static final String domainValueElement = "domain-value";
	
	private static final String dateCategoryEnabledKey = "date-category-enabled";

	private String handlerName = "";
	/**
	 * Prefix that every setting of this handler is read under. getDecompressionDirectory rebuilds
	 * it on each request, so the other getters read whatever that call last produced.
	 */
	private String configPath = "";
	
	@Override
	public void init(HandlerInfo hi) {
		super.init(hi);
		try {
			this.handlerInfo = hi;
			this.serviceName = (String) this.handlerInfo.getHandlerConfig().get("service");
			
			// A missing or blank name makes the section lookup impossible, so init fails with
			// LAFW_ASH_002 wrapping this error.
			if(serviceName == null || serviceName.trim().equals(""))
				throw new LWException("LAFW_ACH_001", "ServiceName is not found.");
			
			// Builds configPath once at start-up so it is already set before the first request
			// refreshes it.
			refreshConfigPath();
		} catch (Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "init",
					"LAFW_ASH_002", e.getMessage()));			
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "init",
					"LAFW_ASH_002", e.getMessage()), e);

		}
	}

	public boolean handleRequest(MessageContext context) {
		try {
			SOAPMessageContext smc = (SOAPMessageContext) context;
			SOAPMessage msg = smc.getMessage();
			
			// Must run before the next two calls because it refreshes configPath, which
			// isDateCategoryEnabled and getDomainValue then read.
			String saveDir = getDecompressionDirectory();
			
			boolean dateCategoryEnabled = isDateCategoryEnabled();
			String domainValue = getDomainValue(msg);
			
			// domain value 디렉토리 만들기
			if(domainValue != null && !"".equals(domainValue)) {
				saveDir = saveDir + "/" + domainValue;
				(new File(saveDir)).mkdir();
			}
			
			// date category directory 만들기
			if(dateCategoryEnabled) {
				saveDir = saveDir + "/" + LWDate.getDate();
				(new File(saveDir)).mkdir();
			}
			
			// The returned name is taken as a zip archive inside saveDir; null means there is
			// nothing to expand.
			String zipFileName = LWAttachUtils.saveAttachments(msg, saveDir);
			if(zipFileName != null) {
				File zipFile = new File(saveDir + "/" + zipFileName);
				// Extracts into the archive's own folder, then deletes the archive so only the
				// extracted files remain.
				ZipUtil.decompress(zipFile, new File(saveDir));
				zipFile.delete();
			}
			// Returning true lets the remaining handlers and the service run.
			return true;
		} catch (Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "handleRequest",
					"LAFW_ASH_003", e.getMessage()));			
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "handleRequest",
					"LAFW_ASH_003", e.getMessage()), e);
		}
	}

	/**
	 * Reads decompression-directory under a freshly refreshed configPath and ensures a trailing
	 * File.separator, e.g. "/data/in" becomes "/data/in/" on Unix. An empty value is an error
	 * rather than a fallback to the working directory.
	 */
	private String getDecompressionDirectory() throws LWException {
		String path = null;
		try {
			LWConfiguration config = LWConfiguration.getInstance();
			
			this.refreshConfigPath();
			path = config.getString(this.configPath + "/" + decompressionDirectoryKey, "");
			
			if (path == null || path.trim().equals("")) {
				throw new LWException("LAFW_ACH_011", "There is no compression directory at lafw.xml");
			} else {
				if (!path.endsWith(File.separator)) {
					path += File.separator;
				}
			}
		} catch (LWConfigurationException e) {
			throw new LWException("LAFW_ACH_008", "To get save-directory failed: " + e.getMessage(), e);
		}
		return path;
	}
	
	private String getDomainKey() throws LWException {
		String domainKey = null;
		try {
			LWConfiguration config = LWConfiguration.getInstance();
			domainKey = config.getString(this.configPath + "/" + domainElement + "/"
					  + domainKeyElement,"");
			// Upper-cased, so the body element searched for must carry that spelling.
			domainKey = domainKey.trim().toUpperCase();
			
		} catch (LWConfigurationException e) {
			throw new LWException("LAFW_ACH_008", "To get save-directory failed: " + e.getMessage(), e);
		}
		
		return domainKey;
	}
	
	/**
	 * Two-step lookup: the body element named by domain-key supplies text such as "A1", which
	 * selects ".../domain/domain-value<A1>". That configured value, trimmed and upper-cased,
	 * becomes the folder name, and any failure is wrapped as LAFW_ACH_008.
	 */
	private String getDomainValue(SOAPMessage msg) throws LWException {
		String domainValue = null, domainKey = null;
		try {
			domainKey = getDomainKey();
			SOAPElement soapElement = LWSoap.findFirstElementsByName(msg.getSOAPPart().getEnvelope().getBody(), domainKey);
			// 해당 SOAP Message에 domain-key 없음
			if(soapElement == null) return "";
			domainValue = soapElement.getValue();
			
			LWConfiguration config = LWConfiguration.getInstance();
			domainValue = config.getString(this.configPath + "/" 
					+ domainElement + "/" + domainValueElement
					+ "<" + domainValue + ">","");
			domainValue = domainValue.trim().toUpperCase();
			
		} catch (Exception e) {
			throw new LWException("LAFW_ACH_008", "To get save-directory failed: " + e.getMessage(), e);
		}
		
		return domainValue;
	}
	
	private boolean isDateCategoryEnabled() throws LWException {
		boolean dateCategoryEnabled = false;
		try {
			LWConfiguration config = LWConfiguration.getInstance();
			
			// Defaults to false, so no date folder is added unless the section enables it.
			dateCategoryEnabled = config.getBoolean(this.configPath + "/" + dateCategoryEnabledKey, false);
			
		} catch (LWConfigurationException e) {
			throw new LWException("LAFW_ACH_008", "To get save-directory failed: " + e.getMessage(), e);
		}
		
		return dateCategoryEnabled;
	}

	/**
	 * Example: a service mapped to "decompression-handler1" gives
	 * ".../decompression-handler<decompression-handler1>", while an unmapped service falls back to
	 * the "<default>" section.
	 */
	private void refreshConfigPath() throws LWException {
		loadHandlerName();
		// /configuration/lafw/handler/decompression-handler<decompression-handler1>/decompression-directory
		this.configPath = this.decompressionHandlerPath + "<" + this.handlerName + ">";
	}
	
	private void loadHandlerName() throws LWException {
		// /configuration/lafw/services/service<serviceName>/decompression-handler
		String serviceKey = this.servicesPath + "<" + this.serviceName + ">/"
						  + this.decompressionHandlerKey;
		
		this.handlerName = 
			LWConfiguration.getInstance().getString(serviceKey, "default");
	}

}
