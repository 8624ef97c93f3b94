/*
 * Finishes the open billing screen, if there is one, and then passes the purchase status and data
 * on to the SDK-wide billing handler.
 */
package com.raltadex.sdk.billing;

import com.raltadex.sdk.RaltaDexSDK;

final class ActivityPurchaseForwarder implements BillingHandler {
  
  @Override
  public final void onPurchaseComplete(int status, String data) {

    if(null != BillingActivity._INSTANCE) {
      BillingActivity._INSTANCE.finish();
    }
    if (RaltaDexSDK.billingHandler!=null) {
      RaltaDexSDK.billingHandler.onPurchaseComplete(status, data);
    }
  };
}
