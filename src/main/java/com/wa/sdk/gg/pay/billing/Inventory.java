/*
 * Holds the results of one query. The billing package fills it through the package-private add
 * methods, and callers read it by sku or by item type.
 */
package com.wa.sdk.gg.pay.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a billing query found: the owned purchases and the product details, by sku.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    /**
     * Insertion-ordered, so owned lists come back in the order purchases were added. A second
     * purchase for the same sku replaces the first and keeps its position.
     */
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** A new list, which the caller may change. */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase p : getAllOwnedPurchases(itemType)) {
            skus.add(p.getSku());
        }
        return skus;
    }

    public List<Purchase> getAllOwnedPurchases(String itemType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                purchases.add(p);
            }
        }
        return purchases;
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
