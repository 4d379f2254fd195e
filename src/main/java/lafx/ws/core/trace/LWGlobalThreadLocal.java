package lafx.ws.core.trace;

/**
 * Thread local & Context gugan.
 * <p>
 * 단순화된 ThreadLocal을 감싼 클래스이다.
 * 내부 ThreadLocalMap에 객체를 저장하며 Thread당 하나의 데이터를 갖는다. 
 */

public class LWGlobalThreadLocal {
	private static ThreadLocal threadValue=new ThreadLocal();
	/**
	 * ThreadLocalMap에서 값을 반환한다.
	 */
	public static Object get(){
		return threadValue.get();
	}
	/**
	 * ThreadLocalMap에 값을 저장한다. 
	 */
	public static void set(Object value){
		threadValue.set(value);
	}
	/**
	 * ThreadLocal객체를 반환한다.
	 * @return 현재사용되는 로컬변수
	 */
	protected static ThreadLocal getThreadLocal(){
		return threadValue;
	}
}
