/*
 * Checks that toUnixSeconds drops milliseconds toward zero: 1700000000999 ms gives 1700000000, and
 * -1500 ms gives -1, not -2.
 */
package util.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class TimeUtilTest {

    @Test
    public void millisecondsAreTruncatedToWholeSeconds() {
        assertEquals(1700000000L, TimeUtil.toUnixSeconds(new Date(1700000000999L)));
        assertEquals(-1L, TimeUtil.toUnixSeconds(new Date(-1500L)));
    }
}
