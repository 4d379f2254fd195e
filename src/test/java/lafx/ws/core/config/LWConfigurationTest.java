/*
 * Checks lookups in the lafw.xml on the classpath through the shared LWConfiguration singleton. A
 * key is a slash path in which a value in angle brackets picks one of several sibling elements. A
 * missing key either falls back to a default or throws, depending on the getter. A change to the
 * file's modification time makes the next lookup read the file again and notify observers.
 */
package lafx.ws.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

public class LWConfigurationTest {

	@Test
	public void keyPathSelectsNamedElements() throws Exception {
		LWConfiguration conf = LWConfiguration.getInstance();
		assertEquals("header", conf.get("/configuration/lafw/services/service<EchoHeader>/log-handler"));
		assertEquals("msg_only", conf.get("/configuration/lafw/handler/fault-handler<msg_only>/mode"));
		assertEquals(2, conf.getNodeList("/configuration/lafw/allow-policy").getLength());
		assertTrue(conf.getBoolean("/configuration/lafw/log/autoflush", false));
	}

	@Test
	public void missingKeyGivesDefaultOrException() throws Exception {
		LWConfiguration conf = LWConfiguration.getInstance();
		String key = "/configuration/lafw/services/service<Nothing>/log-handler";
		assertEquals("default", conf.getString(key, "default"));
		assertFalse(conf.getBoolean(key, false));
		assertEquals(0, conf.getNodeList(key).getLength());
		try {
			// Only get throws for a missing key; the defaulting getters above and getNodeList
			// (empty list) do not.
			conf.get(key);
			fail();
		} catch (LWConfigurationException e) {
			assertEquals("LAFW_CFG_004", e.getCode());
		}
	}

	@Test
	public void changedFileIsReadAgainAndObserversNotified() throws Exception {
		LWConfiguration conf = LWConfiguration.getInstance();
		// A one-element array lets the anonymous observer set a value that the test can read
		// afterwards.
		final boolean[] notified = {false};
		conf.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				notified[0] = true;
			}
		});
		File file = new File(LWConfiguration.class.getClassLoader().getResource("lafw.xml").toURI());
		// Moving the modification time back ten seconds makes the file look changed, so the
		// getInstance and get on the next line read it again, and that sets the flag.
		file.setLastModified(file.lastModified() - 10000);
		assertEquals("header", LWConfiguration.getInstance().get("/configuration/lafw/services/service<EchoHeader>/log-handler"));
		assertTrue(notified[0]);
	}
}
