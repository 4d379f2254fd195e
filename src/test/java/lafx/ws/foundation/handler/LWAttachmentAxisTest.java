/*
 * Sends files through the attachment and compression handlers over HTTP to a single loopback
 * server started once for the class. It checks that files arrive in lafw/attach/receive or
 * lafw/decompress and that failures reach the consumer as faults carrying error codes. The tests
 * share those folders and the day's info log, so each deletes its expected output first, and log
 * checks compare counts taken before and after a call.
 */
package lafx.ws.foundation.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.axis.AxisFault;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import lafx.ws.example.LWExample;
import lafx.ws.foundation.attachment.LWFileInfo;
import lafx.ws.foundation.attachment.LWFileManager;
import lafx.ws.support.time.LWDate;

/**
 * 첨부, 압축 handler를 Axis의 consumer와 provider에서 HTTP로 실행한다.
 */
public class LWAttachmentAxisTest {
	private static SimpleAxisServer server;
	// SimpleAxisServer의 thread pool은 static이고 finalize가 stop하므로, 띄우지 않은 server도 끝까지 잡아 둔다.
	private static SimpleAxisServer down;

	@BeforeClass
	public static void start() throws Exception {
		server = LWExample.startServer();
		// The handlers write into these folders, so they exist before any call.
		new File("lafw/attach/receive").mkdirs();
		new File("lafw/decompress").mkdirs();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	private static int logged() throws Exception {
		// A limit of -1 keeps trailing empty pieces, so the count is always the number of matches
		// plus one; for example, "a X b X" split on X gives 3. Only differences between two counts
		// are used.
		return LWExample.readLog("info").split("logged with a file", -1).length;
	}

	@Test
	public void consumerSendsFiles() throws Exception {
		LWExample.write("lafw/attach/send/sent.txt", "sent bytes");
		new File("lafw/attach/receive/sent.txt").delete();
		// With both names gone, the first call saves sent.txt and the second, finding it, saves
		// sent[0].txt.
		new File("lafw/attach/receive/sent[0].txt").delete();
		LWFileInfo[] files = {new LWFileInfo("sent.txt")};
		// This first call sends the file without the marker text; the count is taken after it.
		LWExample.call(server, "Attach", "echo", "text", "one", files);
		int logged = logged();
		LWExample.call(server, "Attach", "echo", "text", "logged with a file", files);
		// 요청과 응답의 envelope이 consumer와 provider에서 한 번씩 로그에 남는다.
		assertEquals(logged + 4, logged());
		assertArrayEquals("sent bytes".getBytes(), read("lafw/attach/receive/sent.txt"));
		assertArrayEquals("sent bytes".getBytes(), read("lafw/attach/receive/sent[0].txt"));
		try {
			// A file that is not in the send folder makes the call fail, with LAFW_ACH_004 in the
			// message.
			LWExample.call(server, "Attach", "echo", "text", "three", new LWFileInfo[] {new LWFileInfo("missing.txt")});
			fail();
		} catch (AxisFault e) {
			assertTrue(e.getMessage().contains("LAFW_ACH_004"));
		}
	}

	@Test
	public void providerSendsFilesBack() throws Exception {
		LWExample.write("lafw/attach/send/back.txt", "back bytes");
		// Removing back.txt first makes the saved name back.txt rather than a sequenced one.
		new File("lafw/attach/receive/back.txt").delete();
		LWFileManager manager = (LWFileManager) LWExample.call(server, "Attach", "download", "fileName", "back.txt", null);
		assertEquals("back.txt", manager.getAttachFile()[0].getSavedFileName());
		assertArrayEquals("back bytes".getBytes(), read("lafw/attach/receive/back.txt"));
		try {
			// A name leading out of the send folder is refused on the provider, and LAFW_ASH_005
			// comes back in the fault string.
			LWExample.call(server, "Attach", "download", "fileName", "../receive/back.txt", null);
			fail();
		} catch (AxisFault e) {
			assertTrue(e.getFaultString().contains("LAFW_ASH_005"));
		}
	}

	@Test
	public void compressedFolderIsUnzippedOnTheProvider() throws Exception {
		LWExample.write("lafw/compress/top.txt", "top");
		LWExample.write("lafw/compress/sub/deep.txt", "deep");
		assertEquals("D01", LWExample.call(server, "Compress", "upload", "dept", "D01", null));
		// The folder is HR plus the day's date, not the D01 argument.
		String dir = "lafw/decompress/HR/" + LWDate.getDate() + "/";
		assertArrayEquals("top".getBytes(), read(dir + "top.txt"));
		assertArrayEquals("deep".getBytes(), read(dir + "sub/deep.txt"));
		// The temporary laf_compression.zip is removed on both sides once the call completes.
		assertFalse(new File(dir + "laf_compression.zip").exists());
		assertFalse(new File("lafw/compress/laf_compression.zip").exists());

		// provider가 없어 handleResponse가 불리지 않아도 zip이 압축 폴더에 남지 않는다.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		// Never started; kept in the static field for the reason given at its declaration.
		down = new SimpleAxisServer();
		down.setServerSocket(closed);
		try {
			LWExample.call(down, "Compress", "upload", "dept", "D01", null);
			fail();
		} catch (AxisFault e) {
			// The zip is gone even though the request never reached a provider.
			assertFalse(new File("lafw/compress/laf_compression.zip").exists());
		}
	}
}
