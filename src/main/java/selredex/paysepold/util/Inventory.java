package selredex.paysepold.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The owned purchases found by IabHelper.queryInventoryAsync.
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    void add(Purchase p) { purchases.add(p); }

    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(purchases); }
}
