/*
 * Holds the code and description from a gateway error reply; there are only getters, since Simple
 * XML fills the annotated fields directly when reading.
 */
package com.pelreria.payguardian.android.payment;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reads the ErrorResponse root that the gateway sends when it cannot act on a request. strict=false
 * skips elements not mapped here.
 */
@Root(name = "ErrorResponse", strict = false)
public class PayloadErrorResponse implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * For an unknown reference number, the tests see 20002 reach PaymentResponse's result code.
   */
  @Element(name = "ResponseCode", required = false)
  private String responseCode;

  @Element(name = "ResponseDescription", required = false)
  private String responseDescription;

  public String getResponseCode() {
    return responseCode;
  }

  public String getResponseDescription() {
    return responseDescription;
  }
}
