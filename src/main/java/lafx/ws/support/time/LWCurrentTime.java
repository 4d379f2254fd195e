/*
 * Formats the system clock as a local wall-clock string "HH:mm:ss", optionally followed by "[mmm]"
 * milliseconds. Each public method reads the clock once and hands that single value to every field
 * helper, so all fields describe the same instant. The helpers split the value by integer division
 * and modulo, and only the hour and minute helpers add the default time zone's offset.
 */
package lafx.ws.support.time;

import java.util.TimeZone;

public class LWCurrentTime {

    private LWCurrentTime() {
    }

    public static String currentTime() {
        long now = System.currentTimeMillis();
        return new StringBuffer().append(twoDigits(hours(now))).append(':').append(twoDigits(minutes(now))).append(':').append(twoDigits(seconds(now))).toString();
    }

    public static String currentTimeMillis() {
        long now = System.currentTimeMillis();
        return new StringBuffer().append(twoDigits(hours(now))).append(':').append(twoDigits(minutes(now))).append(':').append(twoDigits(seconds(now))).append('[').append(threeDigits(milliseconds(now))).append(']').toString();
    }

    private static long hours(long now) {
        TimeZone tz = TimeZone.getDefault();
        // With a default zone at UTC+1 (offset 3600000) and now = 0, this gives (0 + 3600000) /
        // 3600000 % 24 = 1.
        return (now + tz.getOffset(now)) / (60 * 60 * 1000) % 24;
    }

    private static long minutes(long now) {
        TimeZone tz = TimeZone.getDefault();
        return ((now + tz.getOffset(now)) / (60 * 1000)) % 60;
    }

    private static long seconds(long now) {
        return (now / 1000) % 60;
    }

    private static long milliseconds(long now) {
        return now % 1000;
    }

    private static String twoDigits(long time) {
        if (time < 10) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }

    /**
     * Left-pads to three digits: 7 gives "007" and 42 gives "042".
     */
    private static String threeDigits(long time) {
        if (time < 10) {
            return "00" + time;
        } else {
            if (time < 100) {
                return "0" + time;
            } else {
                return String.valueOf(time);
            }
        }
    }
}
