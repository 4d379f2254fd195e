/*
 * Keeps a per-thread transaction context holding an id, start time, last checkpoint time, sequence
 * number and a logable flag. The static initializer builds the id parts shared by all threads
 * once: an optional two-hex-digit host suffix and an instance id. regist creates the context for
 * the calling thread. The timing, id and flag accessors read that context and return 0, "" or
 * false when none is set, and clear or passing replace it.
 */
package lafx.ws.core.trace;

import java.net.InetAddress;

import lafx.ws.core.config.LWConfiguration;

/**
 * 개별 요청에 대한 트랜잭션 추적.(TxTrace)
 */
public class LWTxTrace {
	private static ThreadLocal txCtxHolder = new ThreadLocal();
	private static String instanceId = "";
	private static long txCounter = 0;
    private static String hostSuffix="";
	
	static {
        boolean multiserver = false;
        try {
            multiserver = LWConfiguration.getInstance().getBoolean("/configuration/lafw/log/trace/multiserver", false);
        } catch(Exception e) {
            multiserver = false;
        }
        
        if(multiserver) {
            try {
        	    byte[] addressBytes = InetAddress.getLocalHost().getAddress();
        	    
        	    // Turns the signed last address byte into its unsigned value, e.g. byte -56
        	    // becomes 200, hex "c8"; a value such as 5 gives "5", which the next lines pad to
        	    // "05".
        	    int ipId = addressBytes[3] > 0 ? (int)addressBytes[3]:256 + addressBytes[3];
        	    
        	        hostSuffix = Integer.toHexString(ipId); 
        	        if(hostSuffix.length()==1) {
        	            hostSuffix = "0" + hostSuffix;
        	        }
            } catch (Exception e) {
                hostSuffix = "00";
            }
        } else {
            hostSuffix = "";       
        }
        try {
			// A failure here leaves instanceId empty, so ids then carry only the prefix, suffix
			// and counter.
			LWInitLockControl lockControl = new LWInitLockControl(); 
			instanceId = lockControl.getString();
		} catch (Exception e) {
		}
        
	}

	/**
	 * 트래잭션정보를 제거한다.
	 */
	public static void clear() {
		txCtxHolder.set(null);
	}
	/**
	 * 경과한 구간시간을 반환한다.
	 * seq는 1 증가된다.
	 * 
	 * @return 경과한 구간시간. 
	 */
	public static long getElapsedGugan() {
		TxCtx ctx = (TxCtx) txCtxHolder.get();
		if(ctx == null) {
			return 0;
		}
		
		long currenttime = System.currentTimeMillis();
		// Time since the previous checkpoint or since regist; calling this moves the checkpoint
		// and bumps seq, so two calls 30 ms apart return the gap between them.
		long ret = currenttime - ctx.lastTime;
		ctx.seq++;
		ctx.lastTime = currenttime;
		
		return ret;
	}

	/**
	 * seq number 반환.
	 * 
	 * @return seq number
	 */
	public static long getSeq() {
		TxCtx ctx = (TxCtx) txCtxHolder.get();
		if(ctx == null) {
			return 0;
		}
		
		return ctx.seq;
	}

	/**
	 * 총 경과시간을 반환한다.
	 * 
	 * @return 총 경과시간
	 */
	public static long getElapsedTotal() {
		TxCtx ctx = (TxCtx) txCtxHolder.get();
		if(ctx == null) {
			return 0;
		}
		
		long currenttime = System.currentTimeMillis();
		return currenttime - ctx.startTime;
	}
	/**
	 * txID 반환.
	 * 
	 * @return tx id.
	 */
	public static String getTxID() {
		TxCtx ctx = (TxCtx) txCtxHolder.get();
		if(ctx == null) {
			return "";
		}
		
		// The id is returned with one trailing space, for example "WEBc8_1a ".
		return ctx.txId + " ";
	}
	/**
	 * Tx register 되어 있는지 검사한다.
	 * 
	 * @return 등록되어 있으면 true, 아니면 false를 반환한다.
	 */
	public static boolean isRegisted(){
		if (txCtxHolder.get() != null) {
			return true;
		}
		return false;
	}
	/**
	 * TxCtx 객체를 현재 tx context로 할당한다.
	 */
	public static void passing(TxCtx ctx){
		txCtxHolder.set(ctx);
	}
	
	public static TxCtx getTxCtx(){
		return (TxCtx)txCtxHolder.get();
	}
	
	/**
	 * TX를 만든다
	 * 
	 * @param prefix TX prefix.
	 */
	public static synchronized void regist(String prefix) {
		TxCtx txCtx = new TxCtx();

		// The counter is shared across threads and advances only when this thread has no context
		// yet, so regist on an already registered thread reuses the current number.
		if(!isRegisted()){
			txCounter++;
		}

		long current;
		
		if(prefix == null){
			prefix = "";
		}

		current = System.currentTimeMillis();
		
		// With prefix "WEB", suffix "c8", empty instanceId and counter 26 this gives "WEBc8_1a".
		txCtx.txId = new StringBuffer(prefix)
		    .append(hostSuffix)
		    .append(instanceId)
		    .append("_")
			.append(Long.toHexString(txCounter)).toString();
		txCtx.startTime = current;
		txCtx.lastTime = current;
		txCtx.seq = 0L;
		txCtxHolder.set(txCtx);
	}
	
	public static String getSysTX() {
		return new StringBuffer(hostSuffix).append(instanceId).append("SYS").toString();
	}
	
	public static void setLogable(boolean logable) {
		TxCtx txCtx = (TxCtx)txCtxHolder.get();
		if(txCtx != null) {
			txCtx.logable = logable;
		}
	}

	public static boolean getLogable() {
		TxCtx txCtx = (TxCtx)txCtxHolder.get();
		if(txCtx != null) {
			return txCtx.logable;
		} else {
			return false;
		}
	}
}
