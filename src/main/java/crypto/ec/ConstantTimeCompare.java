/*
 * Compares two byte arrays by ORing the XOR of every byte pair, so the loop runs the full length
 * whether or not the arrays differ. Arrays of different lengths return false early.
 */
package crypto.ec;

public class ConstantTimeCompare {

    public static boolean constantTimeEquals(byte[] arr1, byte[] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < arr1.length; i++) {
            sum |= arr1[i] ^ arr2[i];
        }
        return (sum == 0);
    }

}
