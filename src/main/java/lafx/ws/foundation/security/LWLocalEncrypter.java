package lafx.ws.foundation.security;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;

/**
 * 입력받은 Text를 임시 키로 암호화한 뒤 다시 복호화하여 출력한다.<br>
 * 
 */
public class LWLocalEncrypter
{

    private static String algorithm = "DESede";
    private static Key secretKey = null;
    static private Cipher cipher = null;

    private static void initCipher()
        throws Exception
    {
        secretKey = KeyGenerator.getInstance(algorithm).generateKey();
        cipher = Cipher.getInstance(algorithm);
    }

    public static void main(String[] args)
        throws Exception
    {
        initCipher();

        if (args.length != 1) {
            System.out.println("USAGE:java LocalEncrypter [String]");
            System.exit(1);
        }

        byte[] encryptedMessage = null;
        String plainTextMessage = args[0];

        System.out.println("Entered : " + plainTextMessage);

        encryptedMessage = encryptText(plainTextMessage);

        System.out.print("Recovered:" + decryptBytes(encryptedMessage));

    }

    /**
     * Text 문자열 자체를 암호화 함<br>
     * 
     * @param text <code>String</code>
     * @return byte[]
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    private static byte[] encryptText(String text)
        throws InvalidKeyException,
            BadPaddingException,
            IllegalBlockSizeException
    {
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        return cipher.doFinal(text.getBytes());
    }

    /**
     * 암호화 된 문자열을 복호화 함<br>
     * 
     * @param data <code>byte[]</code>
     * @return String
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    private static String decryptBytes(byte[] data)
        throws InvalidKeyException,
            BadPaddingException,
            IllegalBlockSizeException
    {
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        byte[] plainDesData = cipher.doFinal(data);

        return new String(plainDesData);
    }
}
