/*
 * Reads lafw.xml from the class path into one shared DOM document and answers lookups by turning a
 * key into an XPath expression. getInstance loads the file on first use and, on later calls,
 * reloads it and notifies observers when the file's modification time has changed. Only a resource
 * reached through a file: URL is watched; a resource inside a jar leaves file null and is never
 * reloaded.
 */
package lafx.ws.core.config;

import java.io.File;
import java.net.URL;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * class path의 lafw.xml 설정을 읽는다.
 * key는 root element부터의 경로이며, name&lt;value&gt; 는 name 속성이 value인 element를 가리킨다.
 * 예) /configuration/lafw/services/service&lt;HR010&gt;/log-handler
 * 파일이 바뀌면 다시 읽고 observer(LWLog)에게 알린다.
 */
public class LWConfiguration extends Observable {
	private static final String FILE_NAME = "lafw.xml";
	private static LWConfiguration instance = null;

	private final XPath xpath = XPathFactory.newInstance().newXPath();
	private Document document;
	private File file;
	private long lastModified;

	private LWConfiguration() {
	}

	public static synchronized LWConfiguration getInstance() throws LWConfigurationException {
		if (instance == null) {
			LWConfiguration conf = new LWConfiguration();
			conf.load();
			// The instance is published only after load succeeds, so a failed first load leaves it
			// null and the next call tries again.
			instance = conf;
		} else if (instance.file != null && instance.file.lastModified() != instance.lastModified) {
			instance.load();
			// Observable ignores notifyObservers unless setChanged was called first, so observers
			// would miss the reload without this line.
			instance.setChanged();
			instance.notifyObservers();
		}
		return instance;
	}

	private void load() throws LWConfigurationException {
		URL url = LWConfiguration.class.getClassLoader().getResource(FILE_NAME);
		if (url == null) {
			throw new LWConfigurationException("LAFW_CFG_001", FILE_NAME + " is not found in the class path");
		}
		try {
			file = "file".equals(url.getProtocol()) ? new File(url.toURI()) : null;
			// A non-file resource records 0 here.
			lastModified = file == null ? 0 : file.lastModified();
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString());
		} catch (Exception e) {
			throw new LWConfigurationException("LAFW_CFG_002", FILE_NAME + " reading failed : " + e.getMessage());
		}
	}

	/**
	 * Synchronized because the shared XPath object is not thread-safe.
	 */
	public synchronized NodeList getNodeList(String key) throws LWConfigurationException {
		try {
			// Each name<value> segment becomes a name attribute predicate, so service<HR010> is
			// evaluated as service[@name='HR010'].
			return (NodeList) xpath.evaluate(key.replaceAll("<([^>]*)>", "[@name='$1']"), document, XPathConstants.NODESET);
		} catch (Exception e) {
			throw new LWConfigurationException("LAFW_CFG_003", "Invalid key " + key + " : " + e.getMessage());
		}
	}

	public String get(String key) throws LWConfigurationException {
		String value = getString(key, null);
		if (value == null) {
			throw new LWConfigurationException("LAFW_CFG_004", key + " is not found in " + FILE_NAME);
		}
		return value;
	}

	public String getString(String key, String defaultValue) throws LWConfigurationException {
		NodeList nodes = getNodeList(key);
		// Only the first matching node counts, and its text is trimmed; no match returns the
		// default, which may be null.
		return nodes.getLength() == 0 ? defaultValue : nodes.item(0).getTextContent().trim();
	}

	public boolean getBoolean(String key, boolean defaultValue) throws LWConfigurationException {
		// A missing key yields the default as text. Any value other than "true" in any letter case
		// gives false.
		return Boolean.valueOf(getString(key, String.valueOf(defaultValue))).booleanValue();
	}
}
