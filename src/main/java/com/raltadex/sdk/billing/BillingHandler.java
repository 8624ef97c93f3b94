/*
 * Callback that receives a purchase's final status code (see the Billing STATUS_ constants) and
 * data such as the item name.
 */
package com.raltadex.sdk.billing;

public interface BillingHandler {
  public void onPurchaseComplete(final int status, final String data);
}
