/*
 * Checks how ExtendedProviderConfig resolves providers: an unset cipher or digest provider falls
 * back to the base provider, while a MAC provider that was given is kept. It also checks that
 * getRandom returns a new SecureRandom on each call when none is given, and that ProviderConfig
 * returns the one it was given.
 */
package crypto.jca;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

public class ExtendedProviderConfigTest {

    @Test
    public void unsetProvidersFallBackToTheDefaultAndRandomIsFreshWhenUnset() {
        Provider[] providers = Security.getProviders();
        Provider base = providers[0], mac = providers[1];
        ExtendedProviderConfig config = new ExtendedProviderConfig(base, null, mac, null, null);
        assertSame(base, config.getCipherProvider());
        assertSame(mac, config.getMacProvider());
        assertSame(base, config.getDigestProvider());
        // The cipher provider turns null with the base, so the fallback is read at call time
        // rather than fixed at construction.
        config.setProvider(null);
        assertNull(config.getCipherProvider());
        assertSame(mac, config.getMacProvider());
        assertNull(new ExtendedProviderConfig().getDigestProvider());

        assertNotNull(config.getRandom());
        assertNotSame(config.getRandom(), config.getRandom());
        SecureRandom random = new SecureRandom();
        assertSame(random, new ProviderConfig(null, random).getRandom());
    }
}
