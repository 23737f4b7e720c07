/*
 * A bean that Simple XML turns into the outbound request. The credentials, the client and
 * transaction identifiers, the request type and a nested PayloadRequestMessage are set through the
 * setters and written as child elements of requestHeader.
 */
package com.pelreria.payguardian.android.payment;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Writes the requestHeader root that carries the gateway credentials, the request type and the
 * requestMessage. Every element is optional, so fields left null are omitted from the written XML.
 */
@Root(name = "requestHeader", strict = false)
public class PayloadRequestHeader implements Serializable {
  private static final long serialVersionUID = 1L;

  @Element(name = "ClientIdentifier", required = false)
  private String clientIdentifier;

  /**
   * PayloadResponse reads an element of the same name from the reply.
   */
  @Element(name = "TransactionID", required = false)
  private String transactionID;

  @Element(name = "RequestType", required = false)
  private String requestType;

  @Element(name = "User", required = false)
  private String user;

  @Element(name = "Password", required = false)
  private String password;

  /**
   * Unlike its capitalised siblings, this element is named requestMessage in lower camel case; the
   * name must match what the gateway reads, and the nested object's own annotations shape its
   * children.
   */
  @Element(name = "requestMessage", required = false)
  private PayloadRequestMessage requestMessage;

  public String getClientIdentifier() {
    return clientIdentifier;
  }

  public void setClientIdentifier(String clientIdentifier) {
    this.clientIdentifier = clientIdentifier;
  }

  public String getTransactionID() {
    return transactionID;
  }

  public void setTransactionID(String transactionID) {
    this.transactionID = transactionID;
  }

  public String getRequestType() {
    return requestType;
  }

  public void setRequestType(String requestType) {
    this.requestType = requestType;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public PayloadRequestMessage getRequestMessage() {
    return requestMessage;
  }

  public void setRequestMessage(PayloadRequestMessage requestMessage) {
    this.requestMessage = requestMessage;
  }
}
