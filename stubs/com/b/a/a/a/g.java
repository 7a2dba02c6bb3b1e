/*
 * Stand-in for the error enum of the Naver App Store in-app purchase SDK (com.b.a.a.a.g in the obfuscated build the
 * game calls): the errors NaverPurchaseManager handles, with a() the code and b() the details.
 */
package com.b.a.a.a;

public enum g {
    SIGNATURE_VERIFICATION_ERROR("the purchase's signature does not match the app's public key"),
    PURCHASE_PROCESS_NOT_WORKED("the payment was not made"),
    NETWORK_ERROR("the store could not be reached"),
    PRODUCT_ALREADY_OWNED("the product is owned and not consumed yet"),
    USER_NOT_LOGGED_IN("no Naver account is signed in to the store"),
    PRODUCT_NOT_OWNED("the product is not owned"),
    NEED_INSTALL_OR_UPDATE_APPSTORE("the Naver App Store must be installed or updated");

    private final String details;

    g(String details) {
        this.details = details;
    }

    public int a() {
        return ordinal() + 1;
    }

    public String b() {
        return details;
    }
}
