/*
 * Process-wide holder of the current AccountInfo. setCurrentAccount replaces it and null signs
 * out; the field is volatile, so readers on any thread see the latest account.
 */
package com.kwai.sdk.subbus.account;

import com.kwai.sdk.subbus.account.login.AccountInfo;

/**
 * Holds the signed-in account; none until a login keeps one.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private volatile AccountInfo currentAccount;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public AccountInfo getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(AccountInfo account) {
        currentAccount = account;
    }

    /** The current account's guid, "" when nobody is signed in. */
    public String getGuid() {
        // Read once into a local, so both null checks and the return use the same account even if
        // another thread swaps it.
        AccountInfo account = currentAccount;
        return account == null || account.getGuid() == null ? "" : account.getGuid();
    }
}
