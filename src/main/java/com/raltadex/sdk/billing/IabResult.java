package com.raltadex.sdk.billing;

/**
 * The outcome of an in-app billing call: the billing response code (0 is success, the helper's own
 * failures are below -1000) and a readable message.
 */
public final class IabResult {
  final int response;
  final String message;

  public IabResult(int response, String message) {
    this.response = response;
    this.message = message + " (response: " + response + ")";
  }

  public boolean isSuccess() {
    return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  @Override
  public String toString() {
    return "IabResult: " + message;
  }
}
