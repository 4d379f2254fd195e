/*
 * Serializable holder for an array of LWFileInfo, set from an array or a single file.
 */
package lafx.ws.foundation.attachment;

import java.io.Serializable;

/**
 * Attach화일이나 저장된 화일에 대한 정보(LWFileInfo)의 배열을 갖는다.
 */
public class LWFileManager implements Serializable {
    private static final long serialVersionUID = 7906912503708877028L;
 	/**
 	 * Stays null until a setter is called.
 	 */
 	private LWFileInfo[] attachFile = null;
	public LWFileInfo[] getAttachFile() {
		return attachFile;
	}
	public void setAttachFile(LWFileInfo[] attachFile) {
		// Keeps the caller's array itself, so later changes to it show here.
		this.attachFile = attachFile;
	}
	public void setAttachFile(LWFileInfo attachFile) {
			// Wraps the single file in a new one-element array.
			this.attachFile = new LWFileInfo[1];
			this.attachFile[0] = attachFile;
	}
}
