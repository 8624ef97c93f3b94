/*
 * Stores every finished purchase as the billing's pendingPurchase (null on failure), then passes
 * the result on to onPurchaseResponse.
 */
package com.raltadex.sdk.billing;

final class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
  private final GooglePlayBilling billing;

  PurchaseFinishedListener(GooglePlayBilling billing) {
    this.billing = billing;
  }

  @Override
  public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    billing.pendingPurchase = purchase;
    billing.onPurchaseResponse(result, purchase);
  }
}
