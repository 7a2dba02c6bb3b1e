/*
 * Stand-in for the IGAWorks commerce product (com.igaworks.commerce.IgawCommerceProductModel): holds what it is
 * made from, and shows it when recorded.
 */
package com.igaworks.commerce;

import java.util.Map;

public class IgawCommerceProductModel {
    private final String text;

    private IgawCommerceProductModel(String text) {
        this.text = text;
    }

    public static IgawCommerceProductModel create(String productId, String productName, Double price, Double discount,
            int quantity, IgawCommerce.Currency currency, IgawCommerceProductCategoryModel category,
            Map<String, String> extraAttrs) {
        return new IgawCommerceProductModel("{id:" + productId + ",name:" + productName + ",price:" + price
                + ",discount:" + discount + ",quantity:" + quantity + ",currency:" + currency + ",category:" + category
                + "}");
    }

    @Override
    public String toString() {
        return text;
    }
}
