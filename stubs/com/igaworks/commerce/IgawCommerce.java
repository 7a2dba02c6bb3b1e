/*
 * Stand-in for the IGAWorks commerce constants (com.igaworks.commerce.IgawCommerce).
 */
package com.igaworks.commerce;

public class IgawCommerce {
    public enum Currency { KR_KRW }

    public enum IgawPaymentMethod { MobilePayment }
}
