/*
 * Replays each owned purchase from a successful inventory query through onPurchaseResponse. A
 * failed query is only logged.
 */
package com.raltadex.sdk.billing;

import com.raltadex.sdk.util.SdkLog;

import java.util.List;

final class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
  private final GooglePlayBilling billing;

  QueryInventoryListener(GooglePlayBilling billing) {
    this.billing = billing;
  }

  @Override
  public final void onQueryInventoryFinished(IabResult result, List<Purchase> owned) {
    SdkLog.debug("Query inventory finished: " + result);
    if (result.isFailure()) {
      return;
    }
    // Past the failure check, owned is a list: only a thrown query leaves it null.
    for (Purchase purchase : owned) {
      billing.onPurchaseResponse(result, purchase);
    }
  }
}
