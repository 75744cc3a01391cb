// Stand-in for com.google.android.gms.wallet.WalletConstants (play-services-wallet, not served on
// this machine): the constants the app uses, with the library's values.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
