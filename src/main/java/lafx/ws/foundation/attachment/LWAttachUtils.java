/*
 * Adds files, byte arrays and URL contents to SAAJ SOAP messages as attachment parts, saves a
 * message's attachments to a directory and reports them as text. Every public operation except
 * addElementText wraps any failure into an LWException with its own code. Saving resolves each
 * content id to a file inside the target directory, renaming on clashes, then writes the saved
 * name into the matching savedFileName element of the body. The static savedCount and matchIndex
 * fields carry the position between saveAttachments and the recursive addElementText, which is why
 * saving is synchronized.
 */
package lafx.ws.foundation.attachment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import lafx.ws.core.exception.LWException;
import lafx.ws.support.file.LWFileUtil;

/**
 *  SOAP Message에서 첨부 file을 처리하기 위한 유틸리티 
 *
 */
public class LWAttachUtils {

    /**
     * Number of attachments written so far in the current saveAttachments call; addElementText
     * fills the savedCount-th savedFileName element.
     */
    private static int savedCount;
    /**
     * Running count of savedFileName elements met during one addElementText walk; reset to 0
     * before each walk.
     */
    private static int matchIndex;

    /**
     * 배열에 있는 File들을 SOAP Message에 첨부한다.
     * 
     * @param message SOAPMessage
     * @param files 첨부화일(File[])
     */
    public static void attachFiles(SOAPMessage message, File[] files)
        throws LWException {
        try {
            // Stops at the first file that fails; parts already added stay in the message.
            for (int i = 0; i < files.length; i++) {
                attachFile(message, files[i]);
            }
        } catch (Exception e) {
            // The cause is dropped; only the code and message reach the caller.
            throw new LWException("LAFW_AFU_001", "Can't attach files.");
        }
    }

    /**
     * File을 첨부한다.  Content-id를 File이름으로 지정한다.
     * 
     * @param message SOAPMessage
     * @param file 첨부화일
     * @throws LWException
     */
    public static void attachFile(SOAPMessage message, File file)
        throws LWException {
        // No content type is set here, so the part takes the type the FileDataSource infers from
        // the file name.
        attachFile(message, file, null, file.getName());
    }

    /**
     * SOAP message에 file을 첨부한다.
     * 
     * @param message SOAPMessage
     * @param file 첨부화일
     * @param contentType contentType
     * @param contentId contentId
     */
    public static void attachFile(
        SOAPMessage message,
        File file,
        String contentType,
        String contentId)
        throws LWException {
        try {
            FileDataSource source = new FileDataSource(file);
            DataHandler handler = new DataHandler(source);
            
            AttachmentPart attachPart = message.createAttachmentPart(handler);

            if (contentType != null) {
                attachPart.setContentType(contentType);
            }

            if (contentId != null) {
                attachPart.setContentId(contentId);
            }

            message.addAttachmentPart(attachPart);

        } catch (Exception e) {
            throw new LWException("LAFW_AFU_002", "Can't attach file.");
        }
    }

    /**
     * byte[] 을 첨부한다.
     * 
     * @param message SOAPMessage
     * @param contents byte[] 화일
     * @param contentType contentType(String)
     * @param contentId contentId(String)
     */
    public static void attachBytes(
        SOAPMessage message,
        byte[] contents,
        String contentType,
        String contentId)
        throws LWException {
        try {
            AttachmentPart ap = message.createAttachmentPart();
            ByteArrayInputStream bis = new ByteArrayInputStream(contents);
            // The given type becomes the part's content type; contentId is optional.
            ap.setContent(bis, contentType);

            if (contentId != null) {
                ap.setContentId(contentId);
            }

            message.addAttachmentPart(ap);

        } catch (Exception e) {
            throw new LWException("LAFW_AFU_003", "Can't attach bytes.");
        }
    }

    /**
     *     URL로부터 가져온 데이타를 첨부한다. 
     * @param message SOAPMessage
     * @param address URL address
     * @param contentType contentType(String)
     */
    public static void attachUrlContents(
        SOAPMessage message,
        String address,
        String contentType)
        throws MalformedURLException, LWException {
        try {
            AttachmentPart ap;

            // A malformed address is also caught below and rethrown as LAFW_AFU_004, not as
            // MalformedURLException.
            URL url = new URL(address);
            DataHandler dhandler = new DataHandler(url);
            ap = message.createAttachmentPart(dhandler);
            ap.setContentType(contentType);

            message.addAttachmentPart(ap);
        } catch (Exception e) {
            throw new LWException("LAFW_AFU_004", "Can't attach url contents.");
        }
    }

    /**
     * 첨부된 화일을 지정된 디렉토리에 저장한다.
     * 
     * @param message SOAPMessage
     * @param directory 저장 디렉토리
     * @return 저장된 화일명
     */
    public static synchronized String saveAttachments(SOAPMessage message, String directory)
        throws SOAPException, IOException, LWException {
        try {
            savedCount = 0;
            matchIndex = 0;

            String savedFileName = null;
            // Ensures a trailing separator, e.g. "/tmp/in" becomes "/tmp/in/".
            if (!directory.endsWith(File.separator)) {
                directory += File.separator;
            }

            Iterator iter = message.getAttachments();
            while (iter.hasNext()) {
                AttachmentPart attachment = (AttachmentPart) iter.next();
                DataHandler handler = attachment.getDataHandler();

                String contentID = attachment.getContentId();
                // A part without a content id throws here, which ends the whole save as
                // LAFW_AFU_005.
                if (contentID.startsWith("<") && contentID.endsWith(">")) {
                    // 콘텐트아이디를 감싼 "<", ">" 문자를 없앤다.
                    contentID =
                        contentID.substring(1, contentID.length() - 1);
                }

                // The content id is the file name; a name that resolves outside the directory
                // aborts the save, and an existing name gets a numbered variant.
                File localFile = getCheckSameFile(directory, contentID);
                savedFileName = localFile.getName();

                FileOutputStream fout = new FileOutputStream(localFile);
                try {
                    handler.writeTo(fout);
                } finally {
                    fout.close();
                }

                savedCount++;
                // Reset before each walk so the newly saved file, now number savedCount, lands in
                // the savedCount-th savedFileName element; e.g. the second file skips the first
                // match and fills the second.
                matchIndex = 0;

                addElementText(
                    message.getSOAPPart().getEnvelope().getBody(),
                    "savedFileName",
                    savedFileName);
            }
            // Returns only the last saved name, or null when the message has no attachments.
            return savedFileName;
        } catch (Exception e) {
            throw new LWException("LAFW_AFU_005", "Can't save attachments.");
        }
    }

    /**
     * 이름이 같은 element 중 현재 저장 순번에 해당하는 element에 텍스트를 추가한다.
     * 
     * @param element SOAPElement
     * @param elementName 엘리먼트 명
     * @param elementValue 엘리먼트 값
     */
    public static void addElementText(
        SOAPElement element,
        String elementName,
        String elementValue)
        throws SOAPException {

        // Walks the tree depth-first in document order, counting matching elements in matchIndex
        // without descending into them; the match with index savedCount-1 gets the text.
        Iterator iter = element.getChildElements();
        while (iter.hasNext()) {
            Object nextEle = iter.next();

            if (nextEle instanceof SOAPElement) {
                if (((SOAPElement) nextEle)
                    .getElementName()
                    .getLocalName()
                    .equals(elementName)) {

                    // After the match matchIndex equals savedCount, so matches met while returning
                    // through outer recursion levels never equal savedCount-1 and no second
                    // element is filled.
                    if (matchIndex == savedCount - 1) {
                        ((SOAPElement) nextEle).addTextNode(elementValue);
                        matchIndex++;
                        return;
                    } else {
                        matchIndex++;
                    }
                } else {
                    addElementText(
                        (SOAPElement) nextEle,
                        elementName,
                        elementValue);
                }
            }
        }
    }

    /**
     * 같은 File 이름이 있을 경우 새로운 File을 반환한다.
     * 
     * @param directory 저장 디렉토리
     * @param fname 화일 명
     * @return File 저장화일 이름
     */
    public static File getCheckSameFile(String directory, String fname)
        throws LWException {
        File target = new File(directory, fname);
        // Canonical paths resolve "." and ".." segments, so a name like "../x.txt" fails the
        // check.
        if (!isInsideDirectory(new File(directory, "."), target)) {
            throw new LWException("LAFW_AFU_008", "Invalid attachment file name.");
        }
        return getConflictSafeFile(target);
    }

    /**
     * 화일이 지정된 디렉토리 하위에 위치하는지 검사한다.
     */
    private static boolean isInsideDirectory(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            // Without the trailing separator, a directory "/data/up" would also accept
            // "/data/upload/x".
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }

    /**
     * 같은화일이 있을 경우, conflict를 방지하는 화일 이름을 만들어 준다.
     * 예를 들면, "abc.txt"이 존재하는 경우 "abc[seq].txt"를 반환한다. 
     */
    public static File getConflictSafeFile(File aFile) throws LWException {
        File outFile = null;

        try {
            // A free name is returned unchanged.
            if (!aFile.exists())
                return aFile;

            String filename = aFile.getName();
            int i = filename.lastIndexOf('.');
            // Splits at the last dot: "a.b.txt" gives base "a.b" and suffix ".txt"; a name with no
            // dot keeps the whole name as base and an empty suffix.
            String fileSuffix = (i == -1) ? "" : filename.substring(i);
            String fileBase = (i == -1) ? filename : filename.substring(0, i);
            int fileSeq = 0;

            // Tries "abc[0].txt", "abc[1].txt" and so on until a name does not exist.
            do {
                outFile =
                    new File(
                        LWFileUtil.getCompleteLeadingSeperator(aFile.getParent())
                            + fileBase
                            + "["
                            + fileSeq
                            + "]"
                            + fileSuffix);
                fileSeq++;
            } while (outFile.exists());

        } catch (Exception e) {
            throw new LWException("LAFW_AFU_006", "Can't get conflict safe file.");
        }
        return outFile;
    }

    /**
     * SOAP Message에 붙어 있는 첨부화일 정보를 출력한다.
     * 
     * @param message SOAPMessage
     * @return String 첨부화일 정보.
     */
    public static String reportAttachments(SOAPMessage message)
        throws SOAPException, LWException {
        try {
            // The count comes from the message and the blocks from its iterator, one block per
            // attachment.
            int num = message.countAttachments();
            Iterator iter = message.getAttachments();

            StringBuffer buffer = new StringBuffer();

            buffer.append("Number of attachments: ").append(num);

            while (iter.hasNext()) {
                AttachmentPart attachment = (AttachmentPart) iter.next();
                String id = attachment.getContentId();
                // Under SAAJ, getSize returns -1 when the size cannot be determined.
                int size = attachment.getSize();
                String type = attachment.getContentType();
                String loc = attachment.getContentLocation();

                buffer.append("\n--------------------------------------------\n");
                buffer.append("\nContent Location: " + loc);
                buffer.append("\nContent Id: " + id);
                buffer.append("\nContent Size: " + size);
                buffer.append("\nContent Type: " + type);
            }

            return buffer.toString();

        } catch (Exception e) {
            throw new LWException("LAFW_AFU_007", "Can't report attachments.");
        }
    }
}
