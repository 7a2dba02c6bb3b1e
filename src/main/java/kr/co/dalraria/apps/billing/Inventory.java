/*
 * Holds billing data keyed by SKU, with product details in one map and owned purchases in another.
 * Adding an entry whose SKU is already present replaces the old entry. Lookups return null for an
 * unknown SKU. The list getters return fresh lists, so callers can change them without touching
 * the maps, but their order follows HashMap iteration and is not fixed.
 */
package kr.co.dalraria.apps.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    
    Map<String, BillingSkuDetails> skuDetailsMap = new HashMap<String, BillingSkuDetails>();
    Map<String, BillingPurchase> purchaseMap = new HashMap<String, BillingPurchase>();
    
    Inventory() {        
    }
    
    List<String> getPurchasedSkus() {
        return new ArrayList<String>(purchaseMap.keySet());
    }
    
    public BillingSkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }
    
    void addPurchase(BillingPurchase p) {
        purchaseMap.put(p.getSku(), p);
    }
    
    void addSkuDetails(BillingSkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }
    
    List<BillingPurchase> getPurchases() {
        return new ArrayList<BillingPurchase>(purchaseMap.values());
    }
    
    public BillingPurchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
    
    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    public void removePurchase(String sku) {
        // An absent SKU is a no-op.
        if (purchaseMap.containsKey(sku)) {
            purchaseMap.remove(sku);
        }        
    }
    
    /**
     * Collects the SKUs of purchases whose item type equals type, and returns an empty list when
     * none match.
     */
    List<String> getSkusByType(String type) {
        List<String> matchingList = new ArrayList<String>();
        for (BillingPurchase p : purchaseMap.values()) {
            if (p.getItemType().equals(type)) {
                matchingList.add(p.getSku());
            }
        }
        return matchingList;
    }
}
