/*
 * Runs an Axis SOAP provider on a loopback port and calls it as a consumer, with lafx.ws handlers
 * added on the client according to the service name. startServer comes first: call reads the
 * returned server's socket to build the endpoint. write and readLog are shared with the tests, for
 * putting input files in place and reading the day's log. main walks through the logging, fault,
 * encryption, attachment and compression cases and prints each result or fault message, so one
 * failing case does not stop the rest.
 */
package lafx.ws.example;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;

import org.apache.axis.client.Call;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.transport.http.SimpleAxisServer;

import lafx.ws.foundation.attachment.LWFileInfo;
import lafx.ws.foundation.attachment.LWFileManager;
import lafx.ws.foundation.handler.LWHandlerRegistry;
import lafx.ws.foundation.security.LWAlgorithmAES;
import lafx.ws.foundation.security.LWAlgorithmTripleDES;
import lafx.ws.support.time.LWDate;

/**
 * 예제: 127.0.0.1의 SimpleAxisServer에 deploy.wsdd의 서비스를 올리고, consumer가 lafx.ws handler를 등록해 호출한다.
 * 서비스 이름마다 lafw.xml의 services/service&lt;이름&gt; 설정을 쓴다.
 */
public class LWExample {
	/**
	 * Namespace of every operation name and bean type QName used here; tests also build header
	 * QNames in it.
	 */
	public static final String NS = "urn:lafx-ws-example";

	/** provider: SimpleAxisServer를 127.0.0.1의 빈 port에서 시작한다. */
	public static SimpleAxisServer startServer() throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		// Port 0 lets the system pick a free port, bound to loopback only with a backlog of 50.
		// call reads the actual port back through getLocalPort.
		server.setServerSocket(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")));
		// The deployed services come from deploy.wsdd next to this class on the classpath.
		server.setMyConfig(new FileProvider(LWExample.class.getResourceAsStream("deploy.wsdd")));
		// start(true) runs the listener as a daemon thread.
		server.start(true);
		return server;
	}

	/** consumer: 서비스 이름의 Service에 job에 필요한 handler를 등록하고 operation을 호출한다. */
	public static Object call(SimpleAxisServer server, String serviceName, String operation,
			String paramName, String value, LWFileInfo[] files) throws Exception {
		Service service = ServiceFactory.newInstance().createService(new QName(serviceName));
		LWHandlerRegistry registry = new LWHandlerRegistry(service);
		// Services whose names start with "Secure" get the encryption handler, added before the
		// log handler.
		if (serviceName.startsWith("Secure")) {
			registry.addSecurityEncryptionHandler();
		}
		registry.addLogHandler();
		if ("Attach".equals(serviceName)) {
			// Only the Attach service gets an attachment handler. With null files the no-argument
			// variant is used; otherwise the given files are sent.
			if (files == null) {
				registry.addConsumerAttachmentHandler();
			} else {
				registry.addConsumerAttachmentHandler(files);
			}
		}
		if ("Compress".equals(serviceName)) {
			registry.addCompressionHandler();
		}
		// Comes after every add call, so all the chosen handlers are on the Service before the
		// Call is created from it.
		registry.setHandlerChain();

		// The port QName uses the service name as its namespace and "<name>Port" as its local
		// part.
		Call call = (Call) service.createCall(new QName(serviceName, serviceName + "Port"));
		call.setTargetEndpointAddress("http://127.0.0.1:" + server.getServerSocket().getLocalPort()
				+ "/axis/services/" + serviceName);
		call.setOperationName(new QName(NS, operation));
		// Each operation takes one string IN parameter. Its name must match the method parameter
		// in LWExampleService, such as "text" for echo and "message" for fail.
		call.addParameter(paramName, XMLType.XSD_STRING, ParameterMode.IN);
		// download returns an LWFileManager bean that holds LWFileInfo beans, so both classes get
		// bean mappings. Every other operation returns xsd:string.
		if ("download".equals(operation)) {
			register(call, LWFileInfo.class);
			call.setReturnType(register(call, LWFileManager.class), LWFileManager.class);
		} else {
			call.setReturnType(XMLType.XSD_STRING);
		}
		return call.invoke(new Object[] {value});
	}

	private static QName register(Call call, Class type) {
		// The local part is the simple class name; for example,
		// lafx.ws.foundation.attachment.LWFileInfo maps to {urn:lafx-ws-example}LWFileInfo.
		QName qname = new QName(NS, type.getName().substring(type.getName().lastIndexOf('.') + 1));
		call.registerTypeMapping(type, qname, new BeanSerializerFactory(type, qname),
				new BeanDeserializerFactory(type, qname));
		return qname;
	}

	/** 예제가 쓰는 lafw.xml의 폴더를 만들고, 보낼 파일을 둔다. */
	public static File write(String path, String text) throws Exception {
		File file = new File(path);
		// The path needs a directory part, since getParentFile is used to create the folders. An
		// existing file is overwritten.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	/** lafw.xml의 log/directory에 있는 오늘 로그 파일의 내용 (없으면 ""). */
	public static String readLog(String writerName) throws Exception {
		// Relative to the working directory, named writer_date; for example, "info" plus
		// LWDate.getDate(). A missing file gives "", so a writer that is switched off reads as
		// empty.
		File file = new File("lafw/log/" + writerName + "_" + LWDate.getDate() + ".log");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	private static void show(String job, SimpleAxisServer server, String serviceName, String operation,
			String paramName, String value, LWFileInfo[] files) {
		try {
			Object result = call(server, serviceName, operation, paramName, value, files);
			// For download, the printed result is the saved name of the first file returned rather
			// than the bean itself.
			if (result instanceof LWFileManager) {
				result = "saved as " + ((LWFileManager) result).getAttachFile()[0].getSavedFileName();
			}
			System.out.println(job + " [" + serviceName + "] -> " + result);
		} catch (Exception e) {
			// Runs of whitespace collapse to single spaces, so a multi-line fault message prints
			// on one line.
			System.out.println(job + " [" + serviceName + "] -> fault: " + e.getMessage().replaceAll("\\s+", " "));
		}
	}

	public static void main(String[] args) throws Exception {
		SimpleAxisServer server = startServer();
		show("logging, mode all", server, "Echo", "echo", "text", "hello", null);
		show("logging, mode header", server, "EchoHeader", "echo", "text", "hello", null);
		show("logging, mode body", server, "EchoBody", "echo", "text", "hello", null);
		show("logging, unknown mode", server, "EchoUnknownLog", "echo", "text", "hello", null);
		show("fault clean-up", server, "Echo", "fail", "message", "The amount is over the limit", null);
		show("fault clean-up, msg_only", server, "EchoMsgOnly", "fail", "message", "The amount is over the limit", null);
		show("fault clean-up, default message", server, "Echo", "crash", "message", "NullPointerException at line 3", null);

		// The key tools store keys named LAFWAES and LAFWDES for SecureAES and SecureDES before
		// those services are called. SecureNoKey gets no key here.
		LWAlgorithmAES.main(new String[] {"LAFWAES", "SecureAES"});
		LWAlgorithmTripleDES.main(new String[] {"LAFWDES", "SecureDES"});
		show("body encryption, AES", server, "SecureAES", "echo", "text", "secret text", null);
		show("body encryption, TripleDES", server, "SecureDES", "echo", "text", "secret text", null);
		show("body encryption, no key name", server, "SecureNoKey", "echo", "text", "secret text", null);

		// Files to send are placed in lafw/attach/send; the receive folder is created first for
		// the files that arrive.
		write("lafw/attach/send/report.txt", "report");
		write("lafw/attach/send/reply.txt", "reply");
		new File("lafw/attach/receive").mkdirs();
		show("consumer sends files", server, "Attach", "echo", "text", "report.txt",
				new LWFileInfo[] {new LWFileInfo("report.txt")});
		show("provider sends files back", server, "Attach", "download", "fileName", "reply.txt", null);

		// The Compress call zips lafw/compress, including its sub folder, and the provider unpacks
		// the zip under lafw/decompress.
		write("lafw/compress/a.txt", "a");
		write("lafw/compress/sub/b.txt", "b");
		new File("lafw/decompress").mkdirs();
		show("compression", server, "Compress", "upload", "dept", "D01", null);
		System.out.println("received: " + new File("lafw/attach/receive").getAbsolutePath()
				+ ", decompressed: " + new File("lafw/decompress").getAbsolutePath()
				+ ", logs: " + new File("lafw/log").getAbsolutePath());
		server.stop();
	}
}
