/*
 * A read-only bean that holds a wallet's balance as a whole number.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class WalletMeta {
    /** In fen (1/100 yuan). */
    private long balance;

    public long getBalance() {
        return balance;
    }
}
