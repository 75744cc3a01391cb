/*
 * Checks EcPoints against the P-256 parameters taken from the platform's EC provider: the curve's
 * generator must lie on the curve, the same point with y raised by one must not, and a freshly
 * generated public key must pass isPublicKeyOnCurve.
 */
package crypto.ec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

public class EcPointsTest {

    @Test
    public void p256GeneratorIsOnTheCurveAndAMovedPointIsNot() throws Exception {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        ECParameterSpec p256 = parameters.getParameterSpec(ECParameterSpec.class);
        BigInteger x = p256.getGenerator().getAffineX(), y = p256.getGenerator().getAffineY();
        assertTrue(EcPoints.isOnCurve(x, y, p256));
        // For a fixed x at most two y values, y and p−y, satisfy the curve equation, so y+1 fails
        // unless it happens to equal p−y.
        assertFalse(EcPoints.isOnCurve(x, y.add(BigInteger.ONE), p256));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(p256);
        assertTrue(EcPoints.isPublicKeyOnCurve((ECPublicKey) generator.generateKeyPair().getPublic(), p256));
    }
}
