/*
 * Stand-in for a purchase of the Naver App Store in-app purchase SDK (com.b.a.a.a.j in the obfuscated build the game
 * calls): g() the product id, l() the price, k() the order id.
 */
package com.b.a.a.a;

public class j {
    private final String productId;
    private final String price;
    private final String orderId;

    j(String productId, String price, String orderId) {
        this.productId = productId;
        this.price = price;
        this.orderId = orderId;
    }

    public String g() {
        return productId;
    }

    public String l() {
        return price;
    }

    public String k() {
        return orderId;
    }
}
