/*
 * Normalizes a directory path so it ends in exactly one separator; "/logs//" becomes "/logs/".
 */
package lafx.ws.support.file;

import java.io.File;

public class LWFileUtil {

    /**
     * 디렉토리 경로가 하나의 File.separator로 끝나도록 한다.
     */
    public static String getCompleteLeadingSeperator(String dir) {
        while (dir.endsWith(File.separator)) {
            dir = dir.substring(0, dir.length() - 1);
        }
        return dir + File.separator;
    }
}
