/*
 * Stand-in for the app store's billing service (the VIP upgrade), which is not rebuilt here.
 * It always answers unpaid: no purchase ever completes. Only a test's own call to
 * setPaidForTest, in this package, can make it answer paid.
 */
package com.privedex.util;

import android.app.Activity;
import android.content.Context;

public class BillingUtil {
    public static final String PRODUCT_VIP = "control_center_vip";

    private static boolean paid = false;

    static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPurchased(Context context, String productId) {
        return paid;
    }

    // Runs the purchase flow; returns whether the product is now paid
    public static boolean purchase(Activity activity, String productId) {
        return paid;
    }
}
