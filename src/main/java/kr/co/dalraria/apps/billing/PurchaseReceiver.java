/*
 * Forwards any broadcast this receiver is registered for, such as the purchases-updated action
 * named here, to the listener given at construction. The intent's action is not checked, and a
 * null listener makes onReceive do nothing.
 */
package kr.co.dalraria.apps.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver extends BroadcastReceiver {
	public static final String PURCHASES_UPDATED_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
    
    public interface UpdateListener {
    	void onPurchasesUpdated();
    }
    
    private final UpdateListener listener;
    
    public PurchaseReceiver(UpdateListener listener) {
    	this.listener = listener;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onPurchasesUpdated();
		}
	}

}
