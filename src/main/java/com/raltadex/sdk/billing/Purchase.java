package com.raltadex.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase, built from the purchase JSON and its signature. verified is set once
 * the platform server accepted it, so it can be consumed.
 */
public final class Purchase {
  final String orderId;
  final String sku;
  final String token;
  final String jsonData;
  final String signature;
  boolean verified;

  Purchase(String jsonData, String signature) throws JSONException {
    JSONObject o = new JSONObject(jsonData);
    this.orderId = o.optString("orderId");
    this.sku = o.optString("productId");
    this.token = o.optString("purchaseToken");
    this.jsonData = jsonData;
    this.signature = signature;
  }
}
