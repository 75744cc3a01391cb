/*
 * Exposes a provider configuration of type A.
 */
package crypto.jca;

public interface JcaContextHolder<A extends ProviderConfig> {

    A getJCAContext();

}
