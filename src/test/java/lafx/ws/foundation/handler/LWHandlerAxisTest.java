/*
 * Drives the log, fault and encryption handlers through real Axis calls to a loopback server,
 * checking the day's info log and the faults the consumer sees. It also runs the key tools that
 * write lafw_key.xml, the local encrypter and a failing decrypt directly. Finally it checks that
 * each handler class returns the headers given in its HandlerInfo. Tests that need particular keys
 * delete lafw_key.xml and generate them again first.
 */
package lafx.ws.foundation.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

import org.apache.axis.AxisFault;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import lafx.ws.core.exception.LWException;
import lafx.ws.example.LWExample;
import lafx.ws.foundation.security.LWAbstractSecurity;
import lafx.ws.foundation.security.LWAlgorithmAES;
import lafx.ws.foundation.security.LWAlgorithmTripleDES;
import lafx.ws.foundation.security.LWLocalEncrypter;

/**
 * 로그, fault, 암호화 handler를 Axis의 consumer와 provider에서 실행한다.
 */
public class LWHandlerAxisTest {
	private static SimpleAxisServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = LWExample.startServer();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Returns the fault string of a call expected to fail. fail() throws an AssertionError, which
	 * the AxisFault catch does not take, so a call that succeeds still ends the test; the return
	 * null is never reached.
	 */
	private static String fails(String serviceName, String operation, String value) throws Exception {
		try {
			LWExample.call(server, serviceName, operation, "text", value, null);
			fail();
			return null;
		} catch (AxisFault e) {
			return e.getFaultString();
		}
	}

	@Test
	public void logsMessagesInEachMode() throws Exception {
		// Mode all logs whole envelopes for both request and response, each marked with its
		// message type.
		assertEquals("all mode", LWExample.call(server, "Echo", "echo", "text", "all mode", null));
		String log = LWExample.readLog("info");
		assertTrue(log.contains("[Message Type : REQUEST_SOAP_MESSAGE]"));
		assertTrue(log.contains("[Message Type : RESPONSE_SOAP_MESSAGE]"));
		assertTrue(log.contains("<soapenv:Envelope"));
		assertTrue(log.contains("all mode"));

		LWExample.call(server, "EchoBody", "echo", "text", "body mode", null);
		// Body mode logs the Body element with the operation element on the next line.
		assertTrue(LWExample.readLog("info").contains("<soapenv:Body>\n<ns1:echo"));
		LWExample.call(server, "EchoHeader", "echo", "text", "header mode", null);
		// Header mode leaves the body out, so the sent value never appears in the log.
		assertFalse(LWExample.readLog("info").contains("header mode"));

		fails("Echo", "fail", "logged fault");
		assertTrue(LWExample.readLog("info").contains("[Message Type : FAULT_SOAP_MESSAGE]"));

		// An unknown log mode in the configuration makes the call fault, and the fault string
		// carries both LAFW_LHD_006 and LAFW_LHD_005.
		String fault = fails("EchoUnknownLog", "echo", "unknown mode");
		assertTrue(fault.contains("LAFW_LHD_006"));
		assertTrue(fault.contains("LAFW_LHD_005"));
	}

	private static String details(AxisFault fault) {
		// Joins the text of each detail element, so a stack frame can be found whichever element
		// holds it.
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < fault.getFaultDetails().length; i++) {
			text.append(fault.getFaultDetails()[i].getTextContent());
		}
		return text.toString();
	}

	@Test
	public void faultReachesConsumerWithOnlyItsMessage() throws Exception {
		try {
			LWExample.call(server, "Echo", "fail", "message", "The amount is over the limit", null);
			fail();
		} catch (AxisFault e) {
			// By default the fault string is only the exception message, while the details still
			// hold the LWExampleService.fail frame. With msg_only that frame is gone.
			assertEquals("The amount is over the limit", e.getFaultString());
			assertTrue(details(e).contains("LWExampleService.fail"));
		}
		try {
			LWExample.call(server, "EchoMsgOnly", "fail", "message", "Only the message", null);
			fail();
		} catch (AxisFault e) {
			assertEquals("Only the message", e.getFaultString());
			assertFalse(details(e).contains("LWExampleService.fail"));
		}
		// An LWSysException reaches the consumer only as this fixed message; its own text is not
		// shown.
		assertEquals("The service failed. Please contact the administrator.", fails("Echo", "crash", "internal"));
	}

	private static void encryptedOnTheWire(LWAbstractSecurity security, String keyName, String serviceName) throws Exception {
		assertEquals("plain value", LWExample.call(server, serviceName, "echo", "text", "plain value", null));
		// The cipher text is built again from the stored key, so the match below only holds if the
		// same key and text always give the same cipher text.
		String cipher = security.encrypt(security.getKey(keyName, serviceName), "plain value");
		// The encrypted request carries a LAFWKEY element in the soapenv prefix, followed by the
		// cipher text.
		assertTrue(LWExample.readLog("info").contains("<soapenv:LAFWKEY"));
		assertTrue(LWExample.readLog("info").contains(">" + cipher));
	}

	@Test
	public void bodyIsEncryptedWithKeysFromTheKeyTools() throws Exception {
		// Starting without lafw_key.xml means the keys come only from the two key tool runs below.
		new File("lafw_key.xml").delete();
		LWAlgorithmAES.main(new String[] {"LAFWAES", "SecureAES"});
		LWAlgorithmTripleDES.main(new String[] {"LAFWDES", "SecureDES"});
		encryptedOnTheWire(new LWAlgorithmAES(), "LAFWAES", "SecureAES");
		encryptedOnTheWire(new LWAlgorithmTripleDES(), "LAFWDES", "SecureDES");
		// A service with no key fails with LAFW_SEH_002.
		assertTrue(fails("SecureNoKey", "echo", "no key").contains("LAFW_SEH_002"));
	}

	@Test
	public void keyToolsSaveReplaceAndCheckArguments() throws Exception {
		new File("lafw_key.xml").delete();
		// A second name is added next to the first. Running SECOND again replaces its key: the
		// file keeps its length but changes content.
		LWAlgorithmAES.main(new String[] {"FIRST", "SecureAES"});
		LWAlgorithmAES.main(new String[] {"SECOND", "SecureAES"});
		String keys = new String(Files.readAllBytes(new File("lafw_key.xml").toPath()));
		assertTrue(keys.contains("name=\"FIRST\"") && keys.contains("name=\"SECOND\""));
		LWAlgorithmAES.main(new String[] {"SECOND", "SecureAES"});
		String replaced = new String(Files.readAllBytes(new File("lafw_key.xml").toPath()));
		assertEquals(keys.length(), replaced.length());
		assertFalse(keys.equals(replaced));

		// Runs in its own JVM from the current java binary and classpath, because the usage path
		// ends with exit status 1, which would end the test JVM.
		Process usage = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), LWAlgorithmTripleDES.class.getName(), "only-one").start();
		String out = new String(usage.getInputStream().readAllBytes());
		assertEquals(1, usage.waitFor());
		assertTrue(out.contains("Usage : java TripleDES keyName, ServiceName"));

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// System.out is swapped to capture what main prints and is restored in finally, even
			// if main throws.
			LWLocalEncrypter.main(new String[] {"local text"});
		} finally {
			System.setOut(stdout);
		}
		// trim drops the line break after the last line.
		assertEquals("Entered : local text\nRecovered:local text", printed.toString().trim());

		try {
			// Decrypting this string with a newly generated key fails with LAFW_SAA_002.
			new LWAlgorithmAES().decrypt(new LWAlgorithmAES().generateKey(), "bm90IGNpcGhlcg==");
			fail();
		} catch (LWException e) {
			assertTrue(e.getMessage().contains("LAFW_SAA_002"));
			// Wrapping e in a new LWException and asking for the root cause gives e itself.
			assertSame(e, new LWException("LAFW_SAA_002", "wrapped", e).getRootCause());
		}
	}

	@Test
	public void everyHandlerGivesTheHeadersOfItsHandlerInfo() throws Exception {
		// Each handler gets the same config, which names the SecureAES service, and one header
		// QName, and must return an equal header array.
		QName[] headers = {new QName(LWExample.NS, "LAFWKEY")};
		Map config = new HashMap();
		config.put("service", "SecureAES");
		Class[] handlers = {LWLogHandler.class, LWFaultHandler.class, LWAttachmentConsumerHandler.class,
				LWAttachmentProviderHandler.class, LWCompressionHandler.class, LWDeCompressionHandler.class,
				LWSecurityEncryptionHandler.class, LWSecurityDecryptionHandler.class};
		for (int i = 0; i < handlers.length; i++) {
			// Each class needs a no-argument constructor for this reflective creation.
			LWHandler handler = (LWHandler) handlers[i].getDeclaredConstructor().newInstance();
			handler.init(new HandlerInfo(handlers[i], config, headers));
			assertArrayEquals(headers, handler.getHeaders());
		}
	}
}
