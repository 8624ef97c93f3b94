/*
 * Stand-in for Google Play's billing service and its purchase screen (a store, not rebuilt): it
 * keeps owned items per sku, hands out buy intents and consumes items. It answers unpaid (the
 * purchase comes back cancelled) unless a test calls setPaid(true). register() hands it to
 * Robolectric for the billing bind intent; nothing in src/main knows it.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
	private static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	private final Application application;
	// sku -> purchase JSON of the items bought and not consumed
	public final Map<String, String> owned = new LinkedHashMap<String, String>();
	private boolean paid;
	private String pendingSku;
	private String pendingPayload;

	private StandInBillingService(Application application) {
		this.application = application;
	}

	public static StandInBillingService register(Application application) {
		StandInBillingService service = new StandInBillingService(application);
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
		return service;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** An item bought earlier and never consumed. */
	public synchronized String own(String sku, String payload) throws JSONException {
		String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", application.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", payload).put("purchaseToken", UUID.randomUUID().toString()).toString();
		owned.put(sku, json);
		return json;
	}

	/**
	 * Google Play signs purchase data with the app's RSA key; here the signature is only the
	 * Base64 of the JSON's hash in hex, not an RSA signature.
	 */
	private static String sign(String json) {
		return Base64.encodeToString(Integer.toHexString(json.hashCode()).getBytes(), Base64.NO_WRAP);
	}

	/** The purchase screen closes: paid, the item is owned and its purchase returned; else cancelled. */
	public void finishPurchaseScreen(Activity activity) throws JSONException {
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		Intent data = new Intent();
		if (paid) {
			String json = own(pendingSku, pendingPayload);
			data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", sign(json));
		} else {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
		}
		System.out.println("[play] purchase of " + pendingSku + (paid ? " paid" : " cancelled"));
		shadowOf(activity).callOnActivityResult(requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Google Play can also answer OK for subscriptions; this stub answers 3 for every type but
		// inapp.
		return apiVersion >= 3 && "inapp".equals(type) ? OK : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return answer;
		}
		pendingSku = sku;
		pendingPayload = developerPayload;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		ArrayList<String> data = new ArrayList<String>(owned.values());
		ArrayList<String> signatures = new ArrayList<String>();
		for (String json : data) {
			signatures.add(sign(json));
		}
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String> item : owned.entrySet()) {
			if (item.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				owned.remove(item.getKey());
				System.out.println("[play] consumed " + item.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}
}
