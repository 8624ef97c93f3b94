/*
 * Checked exception that carries an IabResult. Its message is the result's message, and it can
 * have an optional cause.
 */
package com.raltadex.sdk.billing;

public final class BillingException extends Exception {

  private IabResult result;

  public BillingException(int response, String message) {

    this(new IabResult(response, message));
  }

  public BillingException(int response, String message, Exception cause) {

    this(new IabResult(response, message), cause);
  }

  /**
   * Both public constructors pass through here. They wrap the response code and message in a new
   * IabResult first.
   */
  private BillingException(IabResult result) {

    this(result, null);
  }

  private BillingException(IabResult result, Exception cause) {

    super(result.message, cause);
    this.result = result;
  }

  public final IabResult getResult() {

    return this.result;
  }
}
