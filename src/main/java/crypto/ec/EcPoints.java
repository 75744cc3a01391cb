/*
 * Checks whether an affine point, or the point of an EC public key, satisfies the short
 * Weierstrass equation over a prime field.
 */
package crypto.ec;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class EcPoints {

    // Checks y^2 == x^3 + a*x + b (mod p)
    public static boolean isOnCurve(BigInteger x, BigInteger y, ECParameterSpec spec) {
        EllipticCurve curve = spec.getCurve();
        BigInteger a = curve.getA();
        BigInteger b = curve.getB();
        // This cast throws ClassCastException for curves over a binary field.
        BigInteger p = ((ECFieldFp) curve.getField()).getP();
        // BigInteger.mod always returns a value from 0 to p-1, so a negative coefficient a still
        // compares correctly once both sides are reduced.
        return y.pow(2).mod(p).equals(x.pow(3).add(a.multiply(x)).add(b).mod(p));
    }

    public static boolean isPublicKeyOnCurve(ECPublicKey publicKey, ECParameterSpec params) {
        ECPoint pubPoint = publicKey.getW();
        return isOnCurve(pubPoint.getAffineX(), pubPoint.getAffineY(), params);
    }

}
