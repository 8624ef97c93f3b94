/*
 * Web-based payment screen. It builds a payment-channel URL from the SDK config and the current
 * game user, loads it in the web view, and exposes JavaScript callbacks that close the screen and
 * report success through RaltaDexSDK.billingHandler. A Google Play provider is kept in a static
 * field so that JavaScript can start an in-app purchase. Activity results are routed to that
 * provider first. The static _INSTANCE is what ActivityPurchaseForwarder and the JS callbacks use
 * to finish the screen.
 */
package com.raltadex.sdk.billing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.raltadex.sdk.GameUser;
import com.raltadex.sdk.RaltaDexSDK;
import com.raltadex.sdk.WebGameActivity;
import com.raltadex.sdk.util.LocaleManager;
import com.raltadex.sdk.util.SdkConfig;
import com.raltadex.sdk.util.SdkLog;

public class BillingActivity extends WebGameActivity {
  
  private String _billingUrl;
  
  /**
   * Set in onCreate and cleared in onDestroy, so it is non-null only while a billing screen is
   * alive.
   */
  static BillingActivity _INSTANCE = null;
  
  public static BillingActivity getInstance(){
    return _INSTANCE;
  }

  /**
   * Static, so one provider outlives activity instances. It is created by initGooglePlay and
   * released by dispose.
   */
  private static BillingProvider _googleBilling;
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The provider claims results it recognises, such as those with its purchase request code. All
    // other results go to the superclass.
    if (_googleBilling != null
        && _googleBilling.handleActivityResult(requestCode,
            resultCode, data)) {
      SdkLog.debug("onActivityResult handled by google billing");
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Registered before the web view is loaded, so the JS callbacks and the forwarder can finish
    // this screen.
    _INSTANCE = this;
    
    // load url, refresh page
    if (webviewLayout == null || webviewLayout.webView==null) {
      setupWebView();
      
      // On recreation the saved URL is reused and the user data is restored, instead of rebuilding
      // the URL from possibly lost user state.
      if (savedInstanceState!=null) {
        _billingUrl = savedInstanceState.getString("billingUrl");
        RaltaDexSDK.getInstance(this).restoreUserData();
      } else {
        // The query string is plain concatenation with no encoding. A missing preference shows up
        // as the text "null", for example "&gameCode=null".
        _billingUrl = SdkConfig.payChannelUrl + "&gameCode="
            + SdkConfig.getPrefs(this).getString("referenceGameCode", null) + "&gameName="
            + SdkConfig.getPrefs(this).getString("referenceGameNAME", null) + "&gameVersion="
            + SdkConfig.getVersionName(this) + "&deviceType="
            + SdkConfig.getPlatform()
            + "&ticket=" + RaltaDexSDK.gameUser.getCookie() + "&uid=" + RaltaDexSDK.gameUser.getPlatformUserId() +
            // roleId, roleName
            "&roleId=" + RaltaDexSDK.gameUser.getRoleId() + "&roleName=" + RaltaDexSDK.gameUser.getRoleName() +
            "&domain=" + RaltaDexSDK.gameUser.getServerDomain() + "&serverId=" + RaltaDexSDK.gameUser.getServerId() +
            "&channel=" + SdkConfig.getPrefs(this).getString("referenceChannel", null) +
            "&channelVersion=" + SdkConfig.getPrefs(this).getString("referenceChannelVersion", null) +
            "&lang=" + LocaleManager.getLang(this);
      }

      webviewLayout.webView.loadUrl(_billingUrl);
    }
  }

  public static boolean inited() {
    return _googleBilling != null;
  }
  
  public static void initGooglePlay() {
    // A provider that exists but is not ready is replaced. It is bound to the application context,
    // so it does not hold a reference to this activity.
    if (_googleBilling == null || !_googleBilling.isReady()) {
      _googleBilling = new GooglePlayBilling();
      _googleBilling.init(RaltaDexSDK.appContext, new ActivityPurchaseForwarder());
    }
  }
  
  public static void initFortumo(String gameCode, String userId) {
  }

  public static void dispose(){
    if(_googleBilling != null) {
      _googleBilling.dispose();
      _googleBilling = null;
    }
    
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    _INSTANCE = null;
  }
  
  @Override
  public void enterGame() {
    SdkLog.info("enterGame");
    // Leaving for the game counts as a cancel and is reported with STATUS_OTHER and "cancel". This
    // call does not check billingHandler for null, unlike the other callbacks.
    if(null != _INSTANCE) {
      RaltaDexSDK.billingHandler.onPurchaseComplete(Billing.STATUS_OTHER, "cancel");
      _INSTANCE.finish();
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Keeps the built URL so that onCreate can reload the same page after the activity is
    // recreated.
    outState.putString("billingUrl", _billingUrl);
    super.onSaveInstanceState(outState);
  }

  @JavascriptInterface
  public void mycardInGameFinished(final String status, final String itemName, final String messageKey) {
    SdkLog.info("mycard billing finished. status:" + status);
    
    // Only the status "1" means success. Any other value shows the localized message for
    // messageKey and leaves the screen open.
    if(status.equals("1")) {
      if(null != _INSTANCE) {
        _INSTANCE.finish();
        if (RaltaDexSDK.billingHandler!=null) {
          RaltaDexSDK.billingHandler.onPurchaseComplete(Billing.STATUS_VERIFY_SUCCESS, itemName);
        }
      }
    } else {
      GameUser.showAlert(this, LocaleManager.getString(this, messageKey));
    }
  };

  @JavascriptInterface
  public void paypalFinished(final String status, final String itemName, final String messageKey) {
    SdkLog.info("paypal billing finished. status:" + status);
    
    if(status.equals("1")) {
      if(null != _INSTANCE) {
        _INSTANCE.finish();
        if (RaltaDexSDK.billingHandler!=null) {
          RaltaDexSDK.billingHandler.onPurchaseComplete(Billing.STATUS_VERIFY_SUCCESS, itemName);
        }
      }
    } else {
      GameUser.showAlert(this, LocaleManager.getString(this, messageKey));
      // After a failed PayPal payment the payment page is reloaded so the user can try again.
      webviewLayout.webView.loadUrl(_billingUrl);
    }
  };
  
  @JavascriptInterface
  public void startGooglePlayPurchase(final String sku) {
    // Makes sure a ready provider exists before the purchase flow starts. The result of that flow
    // comes back through onActivityResult.
    if (_googleBilling == null || !_googleBilling.isReady()) {
      _googleBilling = null;
      initGooglePlay();
    }
    _googleBilling.startPurchase(this, sku);
  }
  

  
}
