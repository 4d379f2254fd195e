package lafx.ws.foundation.security;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Key;
import java.util.Iterator;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.Format.TextMode;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

import java.util.Base64;

/**
 * 하위클래스에서 Encryption 과 Decryption 메소드를 오버라이딩해야한다.<br>
 *
 */
public abstract class LWAbstractSecurity
{
    /**
     * 보안을 적용할 서비스의 명세를 나타내는 xpath 종류를 생성한 값
     * /lafw/services/service<서비스명>
     * 예) /lafw/services/service<서비스명>
     */
    static final protected String SPEC_PATH = "/configuration/lafw/services/service";

    /**
     * 보안 핸들러의 명세를 나타내는 xpath 종류
     * 예) /lafw/handler/security-handler
     */
    static final protected String HANDLER_NAME = "security-handler";

    /**
     * 보안 핸들러의 ROOT를 나타내는 xpath PREFIX
     */
    static final protected String HANDLER_PREFIX = "/configuration/lafw/handler/security-handler";

    /**
     * 보안상의 파일명을 나타내는 xpath의 suffix
     */
    static final protected String SECURITY_FILENAME = "key/filename";

    /**
     * 보안상의 KEY이름을 나타내는 xpath의 suffix
     */
    static final protected String SECURITY_KEYNAME = "key/keyname";

    /**
     * 보안의 알고리즘명을 나타내는 태그값
     */
    static final protected String SECURITY_ALGORITHM = "algorithm";

    /**
     * 보안상의 명세를 나타내는 xpath 형식
     * 예)security-handler<서비스명>
     */
    protected String HANDLER_SPEC = "";

    /**
     * 보안상의 명세를 나타내는 xpath ROOT
     */
    protected String HANDLER_ROOT = "";

    /**
     * 하위 클래스에서 구현하고 있는 SOAP의 메세지를 암호화 한다.
     *
     * @param key <code>Key</code>암호화에 사용할 key
     * @param srcMessage <code>String</code>암호화를 적용할 메시지
     * @return String 암호화된 메시지
     * @exception LWException
     */
    public abstract String encrypt(Key key, String srcMessage)
        throws LWException;

    /**
     * 하위 클래스에서 구현하고 있는 SOAP의 메세지 문장을 디코딩한다.
     *
     * @param key <code>Key</code>복호화에 사용할 key
     * @param crptedMessage <code>String</code>복호화할 메시지
     * @return String 맑은 메시지가 된 SOAP메시지
     * @exception LWException
     */
    public abstract String decrypt(Key key, String crptedMessage)
        throws LWException;

    /**
     * 키를 생성한다.
     *
     * @return Key 생성된 키
     * @exception LWException
     */
    public abstract Key generateKey()
        throws LWException;

    /**
     * keyName및 서비스 이름으로 저장된 키를 읽어온다.
     *
     * @param keyName <code>String</code>
     * @param serviceName <code>String</code>
     * @return Key 보안 키정보
     * @exception LWException
     */
    public abstract Key getKey(String keyName, String serviceName)
        throws LWException;

    /**
     * 아무 동작도 하지 않는 main 메소드.
     *
     * @param args <code>String[]</code>
     * @exception LWException
     */
    public static void main(String[] args)
        throws LWException
    {
    }

    /**
     * 보안상의 키는 서비스마다 다르기 때문에 서비스마다 별도로 설정된 파일에 해당 서비스의 키가
     * 저장된다.
     * 서비스명은 입력받는다. 파일에는 키이름과 키값을 같이 저장한다.
     *
     * @param keyName <code>String</code>
     * @param key <code>Key</code>
     * @param serviceName <code>String</code>
     * @exception LWException
     */
    public void saveKey(String keyName, Key key, String serviceName)
        throws LWException
    {
        try {

            // The MIME encoder breaks lines every 76 characters. A 16-byte AES key becomes 24
            // characters and a 24-byte DESede key 32, so stored keys fit on one line; getKey's
            // MIME decoder ignores line breaks either way.
            Base64.Encoder b64Encoder = Base64.getMimeEncoder();
            String secretString = b64Encoder.encodeToString(key.getEncoded());
            // The file name comes from the cached handler root, so the first service name this
            // instance sees decides the file for all later calls.
            String filename = this.getFileName(serviceName);

            File keyDB = new File(filename);

            Document keydb = null;

            // An existing file is updated; otherwise a new document with root "keys" is built.
            if (keyDB.exists()) {
                keydb = new SAXBuilder().build(filename);
                // "//key" matches key elements at any depth, the same query getKey uses.
                XPath xpath = XPath.newInstance("//key");
                boolean flag = false;
                Iterator i = xpath.selectNodes(keydb).iterator();

                while (i.hasNext()) {
                    // Every key element needs a name attribute; one without it makes the
                    // comparison throw and the save fails. Names compare exactly, without
                    // trimming.
                    Element keyElement = (Element) i.next();

                    // 입력받은 keyName과 일치하는지
                    if (!keyElement.getAttributeValue("name").equals(keyName)) {
                        continue;
                    }
                    else {
                        // Only the first element with a matching name is replaced; later
                        // duplicates keep their old text, and getKey also returns the first match.
                        flag = true;
                    }
                    // Only a masked placeholder is logged here, not the key value.
                    LWLog.debug.println("Old Key: (masked)");
                    keyElement.setText(secretString);
                    LWLog.debug.println("New Key: (masked)");
                    break;
                }

                // With no match, a new key element is appended at the end of the root.
                if (!flag) {
                    // 새로운 엘리먼트 추가
                    Element root = keydb.getRootElement();

                    Element newData = new Element("key");
                    newData.setAttribute("name", keyName);
                    newData.setText(secretString);
                    root.addContent(newData);
                }
            }
            else {
                // 파일을 새로 생성함
                Element root = new Element("keys");
                Element newData = new Element("key");
                newData.setAttribute("name", keyName);
                newData.setText(secretString);

                root.addContent(newData);
                keydb = new Document(root);

            }

            XMLOutputter serializer = new XMLOutputter();
            Format format = serializer.getFormat();
            format.setLineSeparator("\n");
            format.setIndent("  ");
            // TRIM strips surrounding whitespace from text content; the stored Base64 does not
            // depend on it.
            format.setTextMode(TextMode.TRIM);
            serializer.setFormat(format);

            // With append false the whole document is rewritten, so other key names survive only
            // because they were loaded above.
            FileOutputStream fout = new FileOutputStream(keyDB, false);

            serializer.output(keydb, fout);
            fout.flush();
            fout.close();
        }
        catch (Exception e) {
            // Any failure, including an unreadable or malformed key file, is rethrown as
            // LWException with LAFW_AS_001.
            LWLog.lafj.println(LWLogUtils.toDefaultLogForm(
                    "LWAbstractSecurity", "saveKey", "LAFW_AS_001",
                    e.getMessage()));
            throw new LWException(LWLogUtils.toDefaultLogForm(
                    "LWAbstractSecurity", "saveKey", "LAFW_AS_001",
                    e.getMessage()), e);
        }
    }

    /**
     * 서비스명을 받아서 보안처리 핸들러 정책에 저장된 Key를 저장한 파일명을 얻어온다.
     * HANDLER_ROOT + "/key/filename" 경로에서 읽어온다.
     *    
     * @param serviceName <code>String</code>
     * @return String 보안 파일명
     * @exception LWException
     */
    protected String getFileName(String serviceName)
        throws LWException
    {

        // The spec is loaded once per instance; a later call with another service name reuses the
        // first root.
        if ("".equals(this.HANDLER_SPEC)) {
            this.setHandlerRoot(serviceName);
        }

        // An unset filename returns an empty string, and reading or writing the key file then
        // fails.
        return LWConfiguration.getInstance().getString(
                this.HANDLER_ROOT + "/" + SECURITY_FILENAME, "");
    }

    /**
     * security-handler 정책에 대한 정보를 읽어서 초기화 한다.<br>
     * 
     * @param serviceName <code>String</code>
     * @exception LWException
     */
    protected void setHandlerRoot(String serviceName)
        throws LWException
    {
        this.setHandlerSpec(serviceName);

        // Example: spec "spec1" gives /configuration/lafw/handler/security-handler<spec1>.
        this.HANDLER_ROOT = HANDLER_PREFIX + "<"
                + this.HANDLER_SPEC + ">";
    }

    /**
     * 명세에서 security handler정책의 정보를 읽어온다.<br>
     *  
     * @param serviceName <code>String</code>
     * @exception LWException
     */
    protected void setHandlerSpec(String serviceName)
        throws LWException
    {
        String path = SPEC_PATH + "<" + serviceName + ">"
                + "/" + HANDLER_NAME;

        this.HANDLER_SPEC = LWConfiguration.getInstance().getString(path,
                "default");
    }
}
