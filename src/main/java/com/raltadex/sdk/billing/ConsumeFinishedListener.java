/*
 * Forwards each consume outcome from IabHelper to GooglePlayBilling.onFinishResponse, putting the
 * result first and the purchase second.
 */
package com.raltadex.sdk.billing;

final class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
  private final GooglePlayBilling billing;

  ConsumeFinishedListener(GooglePlayBilling billing) {
    this.billing = billing;
  }

  @Override
  public final void onConsumeFinished(Purchase purchase, IabResult result) {
    billing.onFinishResponse(result, purchase);
  }
}
