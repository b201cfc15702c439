package com.talmetec.teleyare.logic.cafe.bazaar.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by SKU. The billing stand-in leaves it empty.
 */
public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
