/*
 * Generic JAX-RPC handler that keeps the HandlerInfo given to init, so it can report the headers
 * configured there.
 */
package lafx.ws.foundation.handler;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;

public class LWHandler extends GenericHandler {
	private HandlerInfo handlerInfo;
	
	@Override
	public void init(HandlerInfo handlerInfo){
		super.init(handlerInfo);
		this.handlerInfo = handlerInfo;
	}
	
	public QName[] getHeaders(){
		return this.handlerInfo.getHeaders();
	}
}
