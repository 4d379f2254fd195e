/*
 * Checks where LWLog writers send their lines according to lafw.xml, that LWCurrentTime follows
 * the default time zone across daylight saving, and how LWTxTrace numbers steps within one
 * registered transaction.
 */
package lafx.ws.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import lafx.ws.core.trace.LWTxTrace;
import lafx.ws.example.LWExample;
import lafx.ws.support.time.LWCurrentTime;

public class LWLogTest {
	private static ByteArrayOutputStream console = new ByteArrayOutputStream();

	@BeforeClass
	public static void captureConsole() {
		// LWLog의 console writer는 처음 쓰일 때의 System.out, System.err에 쓴다.
		PrintStream out = new PrintStream(console, true);
		// Both streams go into one buffer, so a single check covers output on either.
		System.setOut(out);
		System.setErr(out);
	}

	@Test
	public void destinationsFollowLafwXml() throws Exception {
		LWTxTrace.regist("LOG");
		String txId = LWTxTrace.getTxID();
		LWLog.info.println("info line");
		LWLog.err.println("err line");
		LWLog.debug.println("debug line");

		// The info line goes only to the day's info file, tagged with the transaction id. The err
		// line goes to both the file and the console. Debug is off, so its file stays empty (""
		// from readLog) and nothing reaches the console.
		assertTrue(LWExample.readLog("info").contains(txId));
		assertTrue(LWExample.readLog("info").contains("info line"));
		assertFalse(console.toString().contains("info line"));
		assertTrue(LWExample.readLog("err").contains("err line"));
		assertTrue(console.toString().contains("err line"));
		assertEquals("", LWExample.readLog("debug"));
		assertFalse(console.toString().contains("debug line"));
	}

	@Test
	public void timeFollowsDaylightSaving() throws Exception {
		TimeZone zone = TimeZone.getTimeZone("Australia/Sydney");
		// Sydney is used while it is in daylight time and New York otherwise, so the default zone
		// usually has a daylight offset in effect during the test.
		if (!zone.inDaylightTime(new Date())) {
			zone = TimeZone.getTimeZone("America/New_York");
		}
		TimeZone before = TimeZone.getDefault();
		TimeZone.setDefault(zone);
		try {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			String start = format.format(new Date());
			String time = LWCurrentTime.currentTime().substring(0, 5);
			// Accepting the minute taken before the call or the one after it allows for a minute
			// boundary between the two reads.
			assertTrue(time.equals(start) || time.equals(format.format(new Date())));
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void transactionTrace() throws Exception {
		LWTxTrace.regist("TX");
		// The id is the registered prefix, two hex digits, an underscore, more hex digits and a
		// trailing space, such as "TX0a_1f3 ".
		assertTrue(LWTxTrace.getTxID().matches("TX[0-9a-f]{2}_[0-9a-f]+ "));
		assertEquals(0, LWTxTrace.getSeq());
		// Each getElapsedGugan call moves the sequence up by one, so two calls take it from 0 to
		// 2. clear then empties the id and the registration.
		LWTxTrace.getElapsedGugan();
		LWTxTrace.getElapsedGugan();
		assertEquals(2, LWTxTrace.getSeq());
		LWTxTrace.clear();
		assertEquals("", LWTxTrace.getTxID());
		assertFalse(LWTxTrace.isRegisted());
	}
}
