/*
 * Checks ConstantTimeCompare.constantTimeEquals on equal arrays, a difference in the last byte, a
 * difference only in the high bit of the first byte, and arrays of different lengths.
 */
package crypto.ec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConstantTimeCompareTest {

    @Test
    public void constantTimeEqualsComparesLengthAndEveryByte() {
        assertTrue(ConstantTimeCompare.constantTimeEquals(new byte[] {1, 2, 3}, new byte[] {1, 2, 3}));
        assertFalse(ConstantTimeCompare.constantTimeEquals(new byte[] {1, 2, 3}, new byte[] {1, 2, 4}));
        assertFalse(ConstantTimeCompare.constantTimeEquals(new byte[] {(byte) 0x80, 2, 3}, new byte[] {0, 2, 3}));
        assertFalse(ConstantTimeCompare.constantTimeEquals(new byte[] {1, 2}, new byte[] {1, 2, 3}));
    }
}
