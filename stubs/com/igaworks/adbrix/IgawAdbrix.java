/*
 * Stand-in for the IGAWorks adbrix analytics (com.igaworks.adbrix.IgawAdbrix): records what it is given.
 */
package com.igaworks.adbrix;

import android.content.Context;

import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

import standin.Engine;

public class IgawAdbrix {
    public static void firstTimeExperience(String activity) {
        Engine.record("igaworks", "IgawAdbrix.firstTimeExperience", activity);
    }

    public static void firstTimeExperience(String activity, String param) {
        Engine.record("igaworks", "IgawAdbrix.firstTimeExperience", activity, param);
    }

    public static void retention(String activity) {
        Engine.record("igaworks", "IgawAdbrix.retention", activity);
    }

    public static void retention(String activity, String subActivity) {
        Engine.record("igaworks", "IgawAdbrix.retention", activity, subActivity);
    }

    public static void setCustomCohort(ADBrixInterface.CohortVariable cohort, String value) {
        Engine.record("igaworks", "IgawAdbrix.setCustomCohort", cohort, value);
    }

    /**
     * The SDK sends the purchase to adbrix; this stub sends nothing and ignores context.
     */
    public static void purchase(Context context, String orderId, IgawCommerceProductModel product,
            IgawCommerce.IgawPaymentMethod method) {
        Engine.record("igaworks", "IgawAdbrix.purchase", orderId, product, method);
    }
}
