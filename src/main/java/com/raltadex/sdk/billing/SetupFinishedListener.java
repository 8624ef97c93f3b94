package com.raltadex.sdk.billing;

import com.raltadex.sdk.util.SdkLog;

final class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
  private final GooglePlayBilling billing;

  SetupFinishedListener(GooglePlayBilling billing) {
    this.billing = billing;
  }

  @Override
  public final void onIabSetupFinished(IabResult result) {
    SdkLog.debug("Setup finished: " + result);
    // owned items that were never consumed go to the server again
    if (result.isSuccess()) {
      billing.queryInventory();
    }
  }
}
