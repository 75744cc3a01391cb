/*
 * Converts a Date to Unix seconds by dividing milliseconds by 1000; the division truncates toward
 * zero, so -1500 ms gives -1.
 */
package util.time;

import java.util.Date;

public class TimeUtil {

    public static long toUnixSeconds(Date date) {
        return (date.getTime() / 1000L);
    }

}
