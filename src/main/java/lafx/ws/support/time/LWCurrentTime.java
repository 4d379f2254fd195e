package lafx.ws.support.time;

import java.util.TimeZone;

public class LWCurrentTime {

    private LWCurrentTime() {
    }

    public static String currentTime() {
        return new StringBuffer().append(twoDigits(hours())).append(':').append(twoDigits(minutes())).append(':').append(twoDigits(seconds())).toString();
    }

    public static String currentTimeMillis() {
        return new StringBuffer().append(twoDigits(hours())).append(':').append(twoDigits(minutes())).append(':').append(twoDigits(seconds())).append('[').append(threeDigits(milliseconds())).append(']').toString();
    }

    private static long hours() {
        TimeZone tz = TimeZone.getDefault();
        return (System.currentTimeMillis() + tz.getRawOffset()) / (60 * 60 * 1000) % 24;
    }

    private static long minutes() {
        TimeZone tz = TimeZone.getDefault();
        return ((System.currentTimeMillis() + tz.getRawOffset()) / (60 * 1000)) % 60;
    }

    private static long seconds() {
        return (System.currentTimeMillis() / 1000) % 60;
    }

    private static long milliseconds() {
        return System.currentTimeMillis() % 1000;
    }

    private static String twoDigits(long time) {
        if (time < 10) {
            return "0" + time;
        } else {
            return new StringBuilder().append(time).toString();
        }
    }

    private static String threeDigits(long time) {
        if (time < 10) {
            return "00" + time;
        } else {
            if (time < 100) {
                return "0" + time;
            } else {
                return new StringBuilder().append(time).toString();
            }
        }
    }
}
