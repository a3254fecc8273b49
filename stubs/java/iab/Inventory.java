// Stand-in for Google's in-app billing helper (the "IabHelper" sample, which is not a Maven
// library): the purchases the player still holds, i.e. bought but not yet consumed.
package iab;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private List<Purchase> purchases;

    /**
     * No getPurchase(sku) here, unlike the sample's Inventory.
     */
    public Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<Purchase>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
