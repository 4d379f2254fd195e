/*
 * Formats log line prefixes: subclasses supply prefix and postfix text, and getObjectInfo renders
 * a bracketed tag for the object a message concerns, which prefix(Object) appends after the
 * subclass prefix.
 */
package lafx.ws.core.log;

import javax.servlet.http.HttpServletRequest;

abstract public class LWAbstractLogFormat {
	public static String getObjectInfo(Object obj) {
      StringBuffer sb = new StringBuffer();
      sb.append('[');
      if(obj == null) {
         sb.append("null");
      } else if(obj instanceof HttpServletRequest) {
         HttpServletRequest request = (HttpServletRequest)obj;
		    String user = request.getRemoteUser();

		    if(user != null) {
          sb.append(user + ",");
        }
        sb.append(request.getRemoteAddr());
		    sb.append("," + request.getHeader("User-Agent"));
		    sb.append("," + request.getServerPort() + request.getServletPath());
      } else {
         // Any other object shows its class name without the package plus its hashCode, e.g.
         // "[Foo:12345] "; null gives "[null] ".
         final String className = obj.getClass().getName();
         final int i = className.lastIndexOf('.');
         String shortName = null;

         if(i == -1) {
			    shortName = className;
         } else {
  			    shortName = className.substring(i + 1);
         }            	

         sb.append(shortName);
         sb.append(":" + obj.hashCode());
      }
      sb.append("] ");
		return sb.toString();
	}

	abstract public String prefix();
	abstract public String postfix();

	public String prefix(final Object obj) {
		return this.prefix() + this.getObjectInfo(obj);
	}
}
