/*
 * Extends the provider configuration with optional separate providers for ciphers, MACs and
 * digests. Each getter falls back to the default provider when its own provider is null, and that
 * default may itself be null.
 */
package crypto.jca;

import java.security.Provider;
import java.security.SecureRandom;

public final class ExtendedProviderConfig extends ProviderConfig {

    private Provider cipherProvider;
    private Provider macProvider;
    private Provider digestProvider;

    public ExtendedProviderConfig() {
        this(null, null, null, null, null);
    }

    public ExtendedProviderConfig(Provider defaultProvider, Provider cipherProvider, Provider macProvider,
                                  Provider digestProvider, SecureRandom random) {

        super(defaultProvider, random);
        this.cipherProvider = cipherProvider;
        this.macProvider = macProvider;
        this.digestProvider = digestProvider;

    }

    public Provider getMacProvider() {
        // If both this provider and the default provider are null, this returns null.
        return (macProvider == null) ? getProvider() : macProvider;
    }

    public Provider getCipherProvider() {
        return (cipherProvider == null) ? getProvider() : cipherProvider;
    }

    public Provider getDigestProvider() {
        return (digestProvider == null) ? getProvider() : digestProvider;
    }
}
