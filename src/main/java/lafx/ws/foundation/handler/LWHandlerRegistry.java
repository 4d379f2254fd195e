/*
 * Collects JAX-RPC handler definitions for one Service and installs them together as one handler
 * chain on a port. Each add method appends a HandlerInfo whose config map holds the service's
 * local name under "service". The attachment overloads that take file info also store it under
 * "fileInfo". Every HandlerInfo gets null headers. Handlers enter the chain in the order the add
 * methods were called, and calling one twice adds it twice.
 */
package lafx.ws.foundation.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.HandlerRegistry;

import lafx.ws.foundation.attachment.LWFileInfo;

public class LWHandlerRegistry {
	private HandlerRegistry handlerRegistry;
	private Service service;
	private String serviceName;
	
	/**
	 * Ordered HandlerInfo list handed to the registry as the chain; the order of add calls becomes
	 * the handler order.
	 */
	List handlerInfos = new ArrayList();
	
	public LWHandlerRegistry(Service service) {
		this.service = service;
		// Caches the service's local name, used both as the "service" config value and as the base
		// of the default port name.
		this.serviceName = this.service.getServiceName().getLocalPart();
		this.handlerRegistry = this.service.getHandlerRegistry();
	}
	
	public void addLogHandler(){
		Map config = new HashMap();
		config.put("service",this.serviceName);
		
		this.handlerInfos.add(
				new HandlerInfo(
						lafx.ws.foundation.handler.LWLogHandler.class,
						config, null
				)
		);
	}
	
	public void addFaultHandler(){
		Map config = new HashMap();
		config.put("service",this.serviceName);
		
		this.handlerInfos.add(
				new HandlerInfo(
						lafx.ws.foundation.handler.LWFaultHandler.class,
						config, null
				)
				
		);
	}

	public void addConsumerAttachmentHandler(){
		Map config = new HashMap();
		config.put("service", this.serviceName);
		
		this.handlerInfos.add(
				new HandlerInfo(
						lafx.ws.foundation.handler.LWAttachmentConsumerHandler.class,
						config, null
				)
		);
	}

	/**
	 * Stores one LWFileInfo under "fileInfo"; the array overload below stores an array under the
	 * same key.
	 */
	public void addConsumerAttachmentHandler(LWFileInfo single){
		Map config = new HashMap();
		config.put("service", this.serviceName);
		config.put("fileInfo", single);
		
		this.handlerInfos.add(
				new HandlerInfo(
						lafx.ws.foundation.handler.LWAttachmentConsumerHandler.class,
						config, null
				)
		);
	}

	public void addConsumerAttachmentHandler(LWFileInfo[] multi){
		Map config = new HashMap();
		config.put("service", this.serviceName);
		config.put("fileInfo", multi);
		this.handlerInfos.add(
				new HandlerInfo(
						lafx.ws.foundation.handler.LWAttachmentConsumerHandler.class,
						config, null
				)
		);
	}
	
	public void addCompressionHandler(){
		Map config = new HashMap();
		config.put("service", this.serviceName);
		
		this.handlerInfos.add(
				new HandlerInfo(
						lafx.ws.foundation.handler.LWCompressionHandler.class,
						config, null
				)
		);
	}
	
	public void addSecurityEncryptionHandler(){
		Map config = new HashMap();
		config.put("service", serviceName);
		
		handlerInfos.add(
				new HandlerInfo(
						lafx.ws.foundation.handler.LWSecurityEncryptionHandler.class,
						config, null
				)
		);
	}
	
	public void addSecurityDecryptionHandler(){
		Map config = new HashMap();
		config.put("service", serviceName);
		
		handlerInfos.add(
				new HandlerInfo(
						lafx.ws.foundation.handler.LWSecurityDecryptionHandler.class,
						config, null
				)
		);
	}

	/**
	 * The default port name is the service's local name plus "Port", so service "Order" gives
	 * "OrderPort".
	 */
	public void setHandlerChain() throws Exception {
		setHandlerChain(this.serviceName + "Port");
	}
	
	public void setHandlerChain(String portName) throws Exception {
		// The service's local name, not its namespace URI, becomes the QName namespace, so service
		// "Order" yields port {Order}OrderPort.
		QName portNameQName = 
			new QName(service.getServiceName().getLocalPart(), portName);
		
		handlerRegistry.setHandlerChain(
				portNameQName, handlerInfos
		);
	}
}
