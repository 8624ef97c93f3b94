/*
 * Base class for purchase providers: it keeps the context, the result callback and a FIFO queue of
 * purchases waiting for server work. A purchase enters the queue in onPurchaseResponse, and
 * subclasses drain it by overriding sendPurchaseToServer. onFinishResponse removes the head only
 * after a successful finish and then moves on to the next item. The STATUS_ constants are the
 * codes sent to BillingHandler.onPurchaseComplete.
 */
package com.raltadex.sdk.billing;

import android.content.Context;

import com.raltadex.sdk.GameUser;
import com.raltadex.sdk.util.SdkLog;

import java.util.ArrayList;

public abstract class Billing implements BillingProvider {
  public static final int REQUEST_CODE_GOOGLE = 99910011;

  public static final int REQUEST_CODE_FORTUMO = 99910010;

  protected Context currentContext;

  protected BillingHandler _billingHandler;

  protected boolean isSending;

  /**
   * Raw list of Purchase objects. Index 0 is the one being worked on. It is null until the first
   * purchase arrives and again after dispose.
   */
  protected ArrayList sendQueue;

  public static final int STATUS_PENDING = 9;

  public static final int STATUS_VERIFY_SUCCESS = 1;

  public static final int STATUS_VERIFY_DUPLICATE = 2;

  public static final int STATUS_VERYFY_ITEM_NOT_EXIST = -2;

  public static final int STATUS_VERIFY_FAIL = -1;

  public static final int STATUS_VERIFY_NOT_LOGIN = 0;

  public static final int STATUS_VERIFY_SERVER_ERROR = -4;

  public static final int STATUS_VERIFY_SERVER_ORDER_ERROR = -3;

  public static final int STATUS_OTHER = -9;

  @Override
  public void dispose() {

    this.sendQueue = null;
    this.isSending = false;
  }

  public void finishPurchase(final Purchase purchase) {
  }

  @Override
  public void init(Context ctx, BillingHandler callback) {

    this._billingHandler = callback;
    currentContext = ctx;
  }

  /**
   * Reports the result of finishing the head purchase. A null queue means the provider was
   * disposed, so a late callback is ignored.
   */
  protected void onFinishResponse(IabResult result, final Purchase purchase) {

    if (sendQueue == null)
      return;

    if (result.isSuccess()) {
      // The head is removed only on success, so a purchase that failed to finish stays queued and
      // is not lost.
      sendQueue.remove(0);
      isSending = false;
      sendPurchaseToServer();
    } else {
      SdkLog.debug("Error while consuming: " + result);
      // On failure the head stays in place and the send path runs again. isSending is not reset
      // here, so that call returns early if a send was marked in progress.
      sendPurchaseToServer();
    }

    SdkLog.debug("End consumption flow.");
  }

  /**
   * A failed purchase is shown to the user as a toast and never reaches the queue.
   */
  protected void onPurchaseResponse(IabResult result, final Purchase purchase) {
    if (result.isFailure()) {
      // handle error
      SdkLog.debug("Error purchasing: " + result);
      if (currentContext != null) {
        GameUser.showToast(currentContext, result.toString());
      }
      return;
    }

    if (sendQueue == null) {
      sendQueue = new ArrayList();
    }
    sendQueue.add(purchase);
    SdkLog.debug(purchase.jsonData);
    SdkLog.debug(purchase.signature);

    sendPurchaseToServer();
  }

  /**
   * Shared guard for subclasses. It returns true, meaning "nothing to do now", while a send is in
   * flight, before any queue exists, or when the queue is empty. It returns false only when the
   * subclass should process sendQueue.get(0).
   */
  protected boolean sendPurchaseToServer() {
    if (isSending || sendQueue == null) {
      return true;
    }

    if (sendQueue.size() <= 0) {
      SdkLog.debug("sendQueue is empty.");
      return true;
    }

    return false;
  }

  @Override
  public void startPurchase(final Context parentActivity, final String sku) {
    currentContext = parentActivity;
  }
}
