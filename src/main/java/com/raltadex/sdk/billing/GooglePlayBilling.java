/*
 * Google Play in-app provider built on a shared IabHelper. startPurchase launches the purchase
 * flow, and completed purchases are queued by the base class. sendPurchaseToServer posts the head
 * purchase to SdkConfig.gpayUrl for verification. VerifyResultCallback marks accepted purchases
 * verified and consumes them, and the consume listener's result then advances the queue.
 */
package com.raltadex.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raltadex.sdk.GameUser;
import com.raltadex.sdk.RaltaDexSDK;
import com.raltadex.sdk.util.HttpTask;
import com.raltadex.sdk.util.SdkConfig;
import com.raltadex.sdk.util.SdkLog;

import java.util.TreeMap;

public final class GooglePlayBilling extends Billing {
  
  private QueryInventoryListener inventoryListener = new QueryInventoryListener(this);
  
  private PurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

  /**
   * Package-private because VerifyResultCallback uses it to consume a purchase once the server
   * accepts it.
   */
  ConsumeFinishedListener consumeListener = new ConsumeFinishedListener(this);

  @Override
  public final boolean isReady() {

    return iabHelper != null;
  }

  @Override
  public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

    SdkLog.debug("onActivityResult(" + requestCode + "," + resultCode + "," + data);

    // Pass on the activity result to the helper for handling
    return iabHelper == null ? false : iabHelper.handleActivityResult(requestCode, resultCode, data);
  }

  public final void queryInventory() {

    iabHelper.queryInventoryAsync(this.inventoryListener);
  }

  /**
   * Static, so every instance shares one helper. isReady, init and dispose all depend on whether
   * it is null.
   */
  static IabHelper iabHelper;

  /**
   * Purchase whose verification outcome should be reported to the user. VerifyResultCallback
   * clears it once the result for its orderId arrives.
   */
  Purchase pendingPurchase;

  @Override
  public final void dispose() {

    // Unbinds the billing service only if setup finished and a connection exists, then clears the
    // helper's references and the shared field so that a later init builds a new helper.
    if (iabHelper != null) {
      IabHelper helper = iabHelper;
      helper.log("Disposing.");
      if (helper.setupDone && helper.serviceConnection != null) {
        helper.log("Unbinding from service.");
        if (helper.context != null) {
          helper.context.unbindService(helper.serviceConnection);
        }
      }
      helper.setupDone = false;
      helper.disposed = true;
      helper.context = null;
      helper.serviceConnection = null;
      helper.service = null;
      helper.purchaseListener = null;
      iabHelper = null;
    }

    pendingPurchase = null;

    super.dispose();
  }

  @Override
  public final void init(Context ctx, BillingHandler callback) {

    // The helper is shared, so a second init returns early and also skips storing this instance's
    // context and callback.
    if (iabHelper != null)
      return;

    super.init(ctx, callback);

    iabHelper = new IabHelper(ctx);
    iabHelper.enableDebugLogging(true);

    SdkLog.debug("Starting setup.");
    iabHelper.startSetup(new SetupFinishedListener(this));

  }

  @Override
  public final void startPurchase(final Context parentActivity, final String sku) {

    super.startPurchase(parentActivity, sku);

    try {
      // The request code matches what handleActivityResult forwards to the helper when the
      // purchase activity returns.
      iabHelper.launchPurchaseFlow((Activity) parentActivity, sku, "inapp",
          Billing.REQUEST_CODE_GOOGLE, purchaseListener, "");
    } catch (IllegalStateException ex) {
      GameUser.showToast(parentActivity, ex.getMessage());
    }
    
  }

  @Override
  protected final boolean sendPurchaseToServer() {

    // The base guard decides whether there is a head purchase to process, and this method passes
    // its true/false result on.
    if (super.sendPurchaseToServer())
      return true;

    final Purchase purchase = (Purchase) sendQueue.get(0);

    // already verified by the server, consume it
    if (purchase.verified) {
      iabHelper.consumeAsync(purchase, this.consumeListener);
      return true;
    }

    // send to server for verify
    TreeMap paymentparams = new TreeMap();
    paymentparams.put("jsonData", purchase.jsonData);
    paymentparams.put("signature", purchase.signature);
    paymentparams.put("cookie", RaltaDexSDK.gameUser.getCookie());
    paymentparams.put("serverid", RaltaDexSDK.gameUser.getServerId());
    paymentparams.put("domain", RaltaDexSDK.gameUser.getServerDomain());

    paymentparams.put("gameCode", SdkConfig.getPrefs(currentContext).getString("referenceGameCode", null));
    paymentparams.put("channel", SdkConfig.getPrefs(currentContext).getString("referenceChannelVersion", ""));
    paymentparams.put("roleId", RaltaDexSDK.gameUser.getRoleId());

    // Set before the async request so that further calls do nothing until the queue advances.
    isSending = true;
    new HttpTask(new VerifyResultCallback(this, purchase), SdkConfig.gpayUrl, true, paymentparams)
        .execute();

    return false;
  }
}
