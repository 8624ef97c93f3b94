/*
 * Handles the server's verification reply for one purchase. It parses the status, orderId and
 * itemName, reports the outcome to the user when the reply matches the pending purchase, and
 * starts consumption for accepted or duplicate purchases.
 */
package com.raltadex.sdk.billing;

import com.raltadex.sdk.GameUser;
import com.raltadex.sdk.util.HttpCallback;
import com.raltadex.sdk.util.LocaleManager;
import com.raltadex.sdk.util.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyResultCallback implements HttpCallback {

  private GooglePlayBilling billing;
  private final Purchase purchase;

  VerifyResultCallback(GooglePlayBilling billing, final Purchase purchase) {

    this.billing = billing;
    this.purchase = purchase;
  }

  @Override
  public final void onResult(final boolean success, final String response) {

    // An unsuccessful HTTP result, or JSON that lacks any of the three fields, ends here with
    // nothing reported.
    if (success) {

      try {
        final JSONObject data = new JSONObject(response);
        final int status = data.getInt("status");
        final String orderId = data.getString("orderId");
        final String itemName = data.getString("itemName");

        SdkLog.info("google play billing verify complete. status="+status);

        // Only a reply for the pending purchase's orderId produces an alert or a handler call.
        // Replies for other queued purchases are silent.
        if (this.billing.pendingPurchase != null && this.billing.pendingPurchase.orderId.equals(orderId)) {
          
          // Duplicate (2) counts as acceptable and shows no alert. For example, status -4 shows
          // the server error alert, and so do -3, -2, -1 and 0.
          if (status!=Billing.STATUS_VERIFY_SUCCESS && status!=Billing.STATUS_VERIFY_DUPLICATE) {
            GameUser.showAlert(this.billing.currentContext, LocaleManager.getString(this.billing.currentContext, "billing_servererror"));
          }
          
          // The handler is told only about a fresh success, not about a duplicate.
          if (status == Billing.STATUS_VERIFY_SUCCESS) {
            if (this.billing._billingHandler != null) {
              this.billing._billingHandler.onPurchaseComplete(status, itemName);
            }
          }
          this.billing.pendingPurchase = null;
        }

        // A duplicate also means the server already recorded the purchase, so it is consumed too.
        // Other statuses leave it unconsumed at the head of the queue.
        if (status == Billing.STATUS_VERIFY_SUCCESS
            || status == Billing.STATUS_VERIFY_DUPLICATE) {
          this.purchase.verified = true;
          GooglePlayBilling.iabHelper.consumeAsync(this.purchase, this.billing.consumeListener);
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }

    }
  }
}
