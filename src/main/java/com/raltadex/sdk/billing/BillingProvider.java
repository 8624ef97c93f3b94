/*
 * Contract for a purchase provider: init binds a context and a result listener, startPurchase
 * launches a SKU purchase, and activity results are offered through handleActivityResult.
 */
package com.raltadex.sdk.billing;

import android.content.Context;
import android.content.Intent;

public interface BillingProvider {
	public void init(Context context, BillingHandler billingListener);
	public void startPurchase(final Context parentActivity, final String sku);
	public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data);
	public boolean isReady();
	public void dispose();
}
