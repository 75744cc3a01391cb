/*
 * Holds an optional JCA provider and random source. getProvider may return null, and getRandom
 * falls back to a newly created SecureRandom.
 */
package crypto.jca;

import java.security.Provider;
import java.security.SecureRandom;

public class ProviderConfig {

    private Provider provider;
    private SecureRandom random;

    public ProviderConfig() {
        this(null, null);
    }

    public ProviderConfig(Provider provider, SecureRandom random) {
        this.provider = provider;
        this.random = random;
    }

    public Provider getProvider() {
        return this.provider;
    }

    public SecureRandom getRandom() {
        // When no random source is set, each call creates a new SecureRandom instead of reusing
        // one.
        return (random == null) ? new SecureRandom() : random;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

}
