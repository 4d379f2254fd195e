/*
 * Builds one-line log messages that combine an error code, class, method and message text.
 */
package lafx.ws.core.log;

public class LWLogUtils {
	public static String toDefaultLogForm(String clazz, String method, String errcode, String msg) {
		return "[" + errcode + "]　" + clazz + "-" + method + " ▶ " + msg;
	}

	public static String toDefaultLogForm(String clazz, String method, String msg) {
		return toDefaultLogForm(clazz, method, "", msg);
	}
}
