/*
 * Binds Google Play's in-app billing service and runs purchases, owned-item queries and
 * consumption against it. startSetup must succeed first: it sets setupDone only when
 * isBillingSupported answers 0, and the purchase, query and consume calls throw
 * IllegalStateException before that. A purchase spans two calls: launchPurchaseFlow stores the
 * request code and listener, and handleActivityResult, which the owning activity must call from
 * its result callback, delivers the outcome. Queries and consumption call the service on a new
 * background thread and post the listener call to the main looper. Those posted calls are dropped
 * once disposed is set.
 */
package com.raltadex.sdk.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.raltadex.sdk.util.SdkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API 3): binds it, buys, lists owned items and
 * consumes them. Failures reach the listeners as IabResults; queries and consumption run on their
 * own thread and report on the main thread.
 */
public final class IabHelper {
  /**
   * Zero is the service's success code. The negative codes below are this class's own failures,
   * reported through IabResult the same way as service responses.
   */
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  public static final int IABHELPER_BAD_RESPONSE = -1002;
  public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
  public static final int IABHELPER_USER_CANCELLED = -1005;
  public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
  public static final int IABHELPER_BILLING_UNAVAILABLE = -1009;

  /**
   * The billing API version passed on every service call.
   */
  static final int API_VERSION = 3;

  interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
  }

  interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, List<Purchase> owned);
  }

  interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  boolean debugLog;
  /**
   * Set only by a setup whose support check answered 0, and read by checkSetupDone.
   */
  boolean setupDone;
  /**
   * When true, a late service connection and the posted query and consume results are ignored.
   */
  boolean disposed;
  Context context;
  ServiceConnection serviceConnection;
  IInAppBillingService service;
  /**
   * The pending purchase is held here between launchPurchaseFlow and handleActivityResult.
   */
  OnIabPurchaseFinishedListener purchaseListener;
  private int requestCode;
  /**
   * Background threads post their results through this handler, so listeners run on the main
   * thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public IabHelper(Context context) {
    // Keeps the application context, so the helper does not hold on to an activity passed in.
    this.context = context.getApplicationContext();
  }

  public void enableDebugLogging(boolean enable) {
    debugLog = enable;
  }

  void log(String message) {
    if (debugLog) {
      SdkLog.debug("IabHelper: " + message);
    }
  }

  public void startSetup(final OnIabSetupFinishedListener listener) {
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        // A connection that arrives after disposal neither stores the service nor calls the
        // listener.
        if (disposed) {
          return;
        }
        service = IInAppBillingService.Stub.asInterface(binder);
        IabResult result;
        try {
          // Checks support for the in-app item type. A nonzero response leaves setupDone false,
          // but the listener still receives that failing result.
          int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
          result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
              : "Billing v3 is not supported.");
          setupDone = result.isSuccess();
        } catch (RemoteException e) {
          // setupDone stays false here too, so later operations throw.
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
        log(result.toString());
        listener.onIabSetupFinished(result);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        // Drops the binder on disconnect and leaves setupDone as it was.
        service = null;
      }
    };
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // The explicit package makes this an explicit service intent aimed at the Play Store's billing
    // service.
    intent.setPackage("com.android.vending");
    // When binding is refused, the listener hears BILLING_UNAVAILABLE at once on the calling
    // thread, and onServiceConnected never runs.
    if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
      serviceConnection = null;
      listener.onIabSetupFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE,
          "Billing service unavailable on device."));
    }
  }

  private void checkSetupDone(String operation) {
    if (!setupDone) {
      throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
  }

  public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
      OnIabPurchaseFinishedListener listener, String extraData) {
    checkSetupDone("launchPurchaseFlow");
    try {
      // Asks the service for a buy intent, passing extraData as the developer payload.
      Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
      int response = buyIntent.getInt("RESPONSE_CODE");
      // A refused buy reports the service's code and stores no listener, so handleActivityResult
      // will ignore any result for it.
      if (response != BILLING_RESPONSE_RESULT_OK) {
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
        return;
      }
      PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
      // Stored before launching, so that handleActivityResult can match the request code that
      // comes back.
      this.requestCode = requestCode;
      purchaseListener = listener;
      log("Launching buy intent for " + sku);
      // The result arrives later in the activity's onActivityResult, which must pass it on to
      // handleActivityResult.
      activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (IntentSender.SendIntentException e) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
    } catch (RemoteException e) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
          "Remote exception while starting purchase flow"), null);
    }
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Returns false for other request codes, or when no purchase is pending, so the caller can
    // handle that result itself.
    if (requestCode != this.requestCode || purchaseListener == null) {
      return false;
    }
    OnIabPurchaseFinishedListener listener = purchaseListener;
    // Cleared before delivery, so a repeated result with the same code is not delivered twice.
    purchaseListener = null;
    if (data == null) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
      return true;
    }
    // A missing RESPONSE_CODE extra counts as 0 here.
    int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
    // RESULT_OK with code 0 parses the purchase. RESULT_OK with a nonzero code n reports n.
    // RESULT_CANCELED reports -1005, and any other result code reports -1006.
    if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
      try {
        Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
            data.getStringExtra("INAPP_DATA_SIGNATURE"));
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
      } catch (JSONException | NullPointerException e) {
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
      }
    } else if (resultCode == Activity.RESULT_OK) {
      listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
    } else if (resultCode == Activity.RESULT_CANCELED) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
    } else {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
          "Unknown purchase response."), null);
    }
    return true;
  }

  public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
    // Throws on the caller's thread if setup has not succeeded, before any thread starts.
    checkSetupDone("queryInventory");
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Starts as success and is replaced by the exception's result when the query throws. In
        // that case owned stays null.
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        List<Purchase> owned = null;
        try {
          owned = queryPurchases();
        } catch (BillingException e) {
          result = e.getResult();
        }
        final IabResult finalResult = result;
        final List<Purchase> finalOwned = owned;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            // Checked on the main thread at delivery time, so disposal between the query and the
            // post drops the callback.
            if (!disposed) {
              listener.onQueryInventoryFinished(finalResult, finalOwned);
            }
          }
        });
      }
    }).start();
  }

  /**
   * Pages through the owned in-app items. Each call returns one batch and a continuation token,
   * and the loop repeats with that token until none comes back, collecting every batch into one
   * list.
   */
  private List<Purchase> queryPurchases() throws BillingException {
    List<Purchase> owned = new ArrayList<Purchase>();
    String continuationToken = null;
    try {
      do {
        Bundle items = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", continuationToken);
        int response = items.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
          throw new BillingException(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> data = items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = items.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The data list and the signature list are paired by index.
        for (int i = 0; i < data.size(); i++) {
          owned.add(new Purchase(data.get(i), signatures.get(i)));
        }
        continuationToken = items.getString("INAPP_CONTINUATION_TOKEN");
      } while (continuationToken != null);
    } catch (RemoteException e) {
      // Remote and parse failures both become a BillingException carrying an IabResult, which
      // queryInventoryAsync unwraps.
      throw new BillingException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
    } catch (JSONException e) {
      throw new BillingException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
    }
    return owned;
  }

  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
    checkSetupDone("consume");
    new Thread(new Runnable() {
      @Override
      public void run() {
        IabResult result;
        try {
          // Consumes by purchase token. The listener later receives this same Purchase object
          // together with the result.
          int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
          result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
              ? "Successful consume of sku " + purchase.sku : "Error consuming sku " + purchase.sku);
        } catch (RemoteException e) {
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.sku);
        }
        final IabResult finalResult = result;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (!disposed) {
              listener.onConsumeFinished(purchase, finalResult);
            }
          }
        });
      }
    }).start();
  }
}
