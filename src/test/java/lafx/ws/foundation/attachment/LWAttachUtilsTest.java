/*
 * Runs LWAttachUtils and ZipUtil on local files without a server. It attaches bytes and files to a
 * SAAJ message and reports them, picks a free name for a received file, and refuses names or zip
 * entries that lead outside the target folder. It also checks that compress and decompress
 * reproduce a folder tree, including single-file and folder-entry zips. All files live under the
 * relative lafw folder.
 */
package lafx.ws.foundation.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import lafx.ws.core.exception.LWException;
import lafx.ws.example.LWExample;
import lafx.ws.support.compression.ZipUtil;

import org.junit.Test;

public class LWAttachUtilsTest {

	@Test
	public void attachAndReport() throws Exception {
		SOAPMessage message = MessageFactory.newInstance().createMessage();
		LWAttachUtils.attachBytes(message, "abc".getBytes(), "text/plain", "bytes.txt");
		LWAttachUtils.attachFiles(message, new File[] {LWExample.write("lafw/utils/a.txt", "file a")});
		assertEquals(2, message.countAttachments());
		String report = LWAttachUtils.reportAttachments(message);
		assertTrue(report.startsWith("Number of attachments: 2"));
		// The Content Id is the given name for attached bytes and the file's own name for an
		// attached file.
		assertTrue(report.contains("Content Id: bytes.txt"));
		assertTrue(report.contains("Content Id: a.txt"));
	}

	@Test
	public void sameNameGetsSequenceAndOutsideNameIsRefused() throws Exception {
		LWExample.write("lafw/utils/same.txt", "one");
		// With same.txt present and same[0].txt removed, asking for same.txt gives the first
		// sequenced name, same[0].txt.
		new File("lafw/utils/same[0].txt").delete();
		assertEquals("same[0].txt", LWAttachUtils.getCheckSameFile("lafw/utils", "same.txt").getName());
		try {
			// A name that climbs out of the folder with .. fails with LAFW_AFU_008 instead of
			// giving a file.
			LWAttachUtils.getCheckSameFile("lafw/utils", "../same.txt");
			fail();
		} catch (LWException e) {
			assertEquals("LAFW_AFU_008", e.getCode());
		}
	}

	@Test
	public void zipGivesBackTheSameTree() throws Exception {
		LWExample.write("lafw/zip/in/top.txt", "top");
		LWExample.write("lafw/zip/in/sub/deep.txt", "deep");
		File out = new File("lafw/zip/out");
		out.mkdirs();
		ZipUtil.compress(new File("lafw/zip/in"), new File("lafw/zip/tree.zip"));
		ZipUtil.decompress(new File("lafw/zip/tree.zip"), out);
		assertArrayEquals("top".getBytes(), Files.readAllBytes(new File(out, "top.txt").toPath()));
		assertArrayEquals("deep".getBytes(), Files.readAllBytes(new File(out, "sub/deep.txt").toPath()));

		// From out, the entry "../evil.txt" would land in lafw/zip. decompress must throw an
		// IOException mentioning "outside" and write nothing there.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("lafw/zip/evil.zip"));
		zip.putNextEntry(new ZipEntry("../evil.txt"));
		zip.write("evil".getBytes());
		zip.close();
		try {
			ZipUtil.decompress(new File("lafw/zip/evil.zip"), out);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("outside"));
		}
		assertTrue(!new File("lafw/zip/evil.txt").exists());
	}

	@Test
	public void zipOfOneFileFolderEntriesAndWriteErrors() throws Exception {
		File single = new File("lafw/zip/single");
		single.mkdirs();
		// Compressing one file puts it at the root of the zip, so it unpacks straight into
		// single/one.txt.
		ZipUtil.compress(LWExample.write("lafw/zip/one.txt", "one"), new File("lafw/zip/one.zip"));
		ZipUtil.decompress(new File("lafw/zip/one.zip"), single);
		assertArrayEquals("one".getBytes(), Files.readAllBytes(new File(single, "one.txt").toPath()));

		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("lafw/zip/folders.zip"));
		// An explicit folder entry comes before the file inside it, and both must unpack without
		// error.
		zip.putNextEntry(new ZipEntry("empty/"));
		zip.putNextEntry(new ZipEntry("empty/in.txt"));
		zip.write("in".getBytes());
		zip.close();
		ZipUtil.decompress(new File("lafw/zip/folders.zip"), single);
		assertArrayEquals("in".getBytes(), Files.readAllBytes(new File(single, "empty/in.txt").toPath()));

		// 빈 폴더의 zip은 close할 때 처음 쓴다: 디스크가 차면 알린다.
		new File("lafw/zip/none").mkdirs();
		try {
			// On Linux, /dev/full opens normally but every write fails with "No space left on
			// device".
			ZipUtil.compress(new File("lafw/zip/none"), new File("/dev/full"));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("No space"));
		}
	}
}
