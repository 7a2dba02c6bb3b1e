/*
 * Stand-in for the Tnk ad SDK's point service callback (com.tnkfactory.ad.ServiceCallback): the answer to a
 * point query, withdrawal, item purchase or publish-state query.
 */
package com.tnkfactory.ad;

import android.content.Context;

public interface ServiceCallback {
    void onReturn(Context context, Object result);
}
