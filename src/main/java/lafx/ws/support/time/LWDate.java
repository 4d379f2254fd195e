/*
 * Formats the current date in the default time zone as yyyyMMdd.
 */
package lafx.ws.support.time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LWDate {

    /**
     * @return 오늘 날짜 (yyyyMMdd)
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
