/*
 * Serializable holder for one attached or stored file, keeping its name, content type and saved
 * name, each set by a constructor or setter.
 */
package lafx.ws.foundation.attachment;

import java.io.Serializable;

/**
 * Attach화일이나 저장된 화일에 대한 정보(화일명, contentType, 저장된 화일명)를 갖는다.
 */
public class LWFileInfo implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable after this class is recompiled.
	 */
	private static final long serialVersionUID = -8733957429146465239L;
	private String fileName;
    private String savedFileName;
    private String contentType;

    /**
     * Leaves all three fields null until the setters run.
     */
    public LWFileInfo() {
    }

    public LWFileInfo(String fileName, String contentType) {
        this.fileName = fileName;
        this.contentType = contentType;
        // Starts as an empty string rather than null.
        savedFileName = "";
    }

    public LWFileInfo(String fileName) {
        this.fileName = fileName;
        // Unlike the two-argument constructor, the content type also starts as an empty string
        // instead of null.
        contentType = "";
        savedFileName = "";
    }

    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getContentType() {
        return contentType;
    }
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    public String getSavedFileName() {
        return savedFileName;
    }
    public void setSavedFileName(String savedFileName) {
        this.savedFileName = savedFileName;
    }
}
