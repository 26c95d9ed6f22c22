package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts bound to the WA user; the list is never null.
 */
public class WAAccountResult extends WAResult {
    private final List<WAAccount> accounts = new ArrayList<WAAccount>();

    public List<WAAccount> getAccounts() {
        return accounts;
    }

    public void add(WAAccount account) {
        accounts.add(account);
    }
}
