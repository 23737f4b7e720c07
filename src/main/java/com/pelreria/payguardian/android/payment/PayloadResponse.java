/*
 * A read-only view of a gateway reply. Simple XML fills the code, description, request type,
 * transaction ID and the nested PayloadReponseMessage, and callers read them through the getters.
 */
package com.pelreria.payguardian.android.payment;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reads the gateway's reply once getSOAPResponseTag has turned the transaction type's element name
 * into Auth. Every element is optional; strict=false skips elements not mapped here.
 */
@Root(name = "Auth", strict = false)
public class PayloadResponse implements Serializable {
  private static final long serialVersionUID = 1L;

  @Element(name = "TransactionID", required = false)
  private String transactionID;

  @Element(name = "RequestType", required = false)
  private String requestType;

  @Element(name = "ResponseCode", required = false)
  private String responseCode;

  @Element(name = "ResponseDescription", required = false)
  private String responseDescription;

  /**
   * Null when the reply carries no responseMessage element, so callers reading its fields must
   * check it first.
   */
  @Element(name = "responseMessage", required = false)
  private PayloadReponseMessage responseMessage;

  public String getTransactionID() {
    return transactionID;
  }

  public String getRequestType() {
    return requestType;
  }

  public String getResponseCode() {
    return responseCode;
  }

  public String getResponseDescription() {
    return responseDescription;
  }

  public PayloadReponseMessage getResponseMessage() {
    return responseMessage;
  }
}
