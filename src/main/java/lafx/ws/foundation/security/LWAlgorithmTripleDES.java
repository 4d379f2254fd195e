package lafx.ws.foundation.security;

import java.security.Key;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import java.util.Base64;

/**
 * DESede 알고리즘을 이용한 보안 하위 클래스<br>
 *
 */
public class LWAlgorithmTripleDES extends LWAbstractSecurity
{

    /**
     * 넘어온 키와 메시지를 가지고 DESede알고리즘을 이용하여 암호화 한다.
     *
     * @param key <code>Key</code>암호화에 사용할 key
     * @param srcMessage <code>String</code>암호화를 적용할 메시지
     * @return String 암호화된 메시지
     * @exception LWException
     */
    @Override
    public String encrypt(Key key, String srcMessage)
        throws LWException
    {
        Cipher cipher = null;

        try {
            // PKCS5 padding always adds 1 to 8 bytes: a 20-byte message becomes 24 bytes, and a
            // 16-byte one also becomes 24. Those 24 bytes become 32 Base64 characters.
            cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // Uses the platform default charset; decrypt must run with the same one for non-ASCII
            // text.
            byte[] encrytedMessageByte = cipher.doFinal(srcMessage.getBytes());
            Base64.Encoder b64 = Base64.getMimeEncoder();

            // Output longer than 76 characters is split with CRLF; decrypt's MIME decoder ignores
            // the breaks.
            return b64.encodeToString(encrytedMessageByte);

        }
        catch (Exception e) {
            LWLog.lafj.println(LWLogUtils.toDefaultLogForm(
                    "LWAlgorithmTripleDES", "encrypt", "LAFW_SAD_001",
                    e.getMessage()));
            throw new LWException(LWLogUtils.toDefaultLogForm(
                    "LWAlgorithmTripleDES", "encrypt", "LAFW_SAD_001",
                    e.getMessage()), e);
        }
    }

    /**
     * 넘어온 Key와 메시지를 가지고 DESede 알고리즘을 이용하여 복호 한다
     *
     * @param key <code>Key</code>복호화에 사용할 key
     * @param crptedMessage <code>String</code>복호화할 메시지
     * @return String 맑은 메시지가 된 SOAP메시지
     * @exception LWException
     */
    @Override
    public String decrypt(Key key, String crptedMessage)
        throws LWException
    {
        Cipher cipher = null;

        try {
            Base64.Decoder b64Decoder = Base64.getMimeDecoder();
            byte[] encrytedMessageByte = b64Decoder.decode(crptedMessage);

            // Mode and padding must match encrypt exactly, or the final step fails.
            cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] plainTextByte = cipher.doFinal(encrytedMessageByte);

            return new String(plainTextByte);
        }
        catch (Exception e) {
            LWLog.lafj.println(LWLogUtils.toDefaultLogForm(
                    "LWAlgorithmTripleDES", "decrypt", "LAFW_SAD_002",
                    e.getMessage()));
            throw new LWException(LWLogUtils.toDefaultLogForm(
                    "LWAlgorithmTripleDES", "decrypt", "LAFW_SAD_002",
                    e.getMessage()), e);

        }
    }
    
    /**
     * DESede 알고리즘으로 키를 생성한다.
     *
     * @return Key DESede 알고리즘으로 생성한 키
     * @exception LWException
     */
    @Override
    public Key generateKey()
        throws LWException
    {
        KeyGenerator keyGen = null;

        try {
            keyGen = KeyGenerator.getInstance("DESede");
            // 168 bits of key material are encoded as 24 bytes including parity bits, stored as 32
            // Base64 characters.
            keyGen.init(168); // 168비트 키 생성
            SecretKey key = keyGen.generateKey();

            LWLog.debug.println("키생성 완료");

            return key;

        }
        catch (Exception e) {
            LWLog.lafj.println(LWLogUtils.toDefaultLogForm(
                    "LWAlgorithmTripleDES", "generateKey", "LAFW_SAD_003",
                    e.getMessage()));
            throw new LWException(LWLogUtils.toDefaultLogForm(
                    "LWAlgorithmTripleDES", "generateKey", "LAFW_SAD_003",
                    e.getMessage()), e);
        }
    }

    /**
     * keyName및 서비스 이름을 가지고 키 DB를 서치하여 해당하는 엘리먼트에 저장된 string값을 해독한다.
     *
     * @param keyName <code>String</code>
     * @param serviceName <code>String</code>
     * @return Key 보안 키정보
     * @exception LWException
     */
    @Override
    public Key getKey(String keyName, String serviceName)
        throws LWException
    {
        Document keydb = null;

        try {
            String filename = this.getFileName(serviceName);

            keydb = new SAXBuilder().build(filename);

            XPath xpath = XPath.newInstance("//key");
            Iterator i = xpath.selectNodes(keydb).iterator();
            String value = null;

            while (i.hasNext()) {
                Element keyElement = (Element) i.next();
                // The stored name is trimmed before comparing, so an attribute " k1 " matches
                // keyName "k1". saveKey compares without trimming and would add a second entry
                // instead of replacing that one.
                if (keyElement.getAttributeValue("name").trim().equals(keyName)) {
                    value = keyElement.getText();
                    break;
                }
            }

            // With no match, value stays null, decoding throws, and the call ends with
            // LAFW_SAD_004.
            Base64.Decoder b64Decoder = Base64.getMimeDecoder();
            byte[] keyBytes = b64Decoder.decode(value);
            // The decoded bytes are used directly as the DESede key; a saved generated key gives
            // 24 bytes.
            Key key = new SecretKeySpec(keyBytes, "DESede");

            return key;

        }
        catch (Exception e) {
            LWLog.lafj.println(LWLogUtils.toDefaultLogForm(
                    "LWAlgorithmTripleDES", "getKey", "LAFW_SAD_004",
                    e.getMessage()));
            throw new LWException(LWLogUtils.toDefaultLogForm(
                    "LWAlgorithmTripleDES", "getKey", "LAFW_SAD_004",
                    e.getMessage()), e);
        }
    }

    /**
     * 키 생성용 메시드.
     * generateKey메소드로 키를 생성하고 saveKey메소드로 파일에 저장하는 main메소드이다.
     *
     * @param args <code>String[]</code>
     * @exception LWException
     */
    public static void main(String[] args)
        throws LWException
    {
        // Generate a Secret Key.
        if (args.length != 2) {
            // Any argument count other than two prints usage and exits with status 1.
            System.out.println("Usage : java TripleDES keyName, ServiceName");
            LWLog.info.println("Usage : java TripleDES keyName, ServiceName");
            System.exit(1);
        }

        String keyName = args[0];
        String serviceName = args[1];

        // The same instance generates and saves, so the key file is resolved from this service's
        // handler spec on first use.
        LWAlgorithmTripleDES security = new LWAlgorithmTripleDES();
        Key key = security.generateKey();

        LWLog.info.println(serviceName + "에 대한 키를 생성하였습니다.");

        // 생성된 키를 파일로 저장
        security.saveKey(keyName, key, serviceName);

        LWLog.info.println(serviceName + "에 대한 키를 저장하였습니다.");
    }

}
