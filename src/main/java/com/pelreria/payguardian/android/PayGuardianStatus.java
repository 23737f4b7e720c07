/*
 * Fixed set of transaction and terminal states, each paired with a display label that toString
 * returns in place of the constant name.
 */
package com.pelreria.payguardian.android;

public enum PayGuardianStatus {

    UNIPAYIII_AUTOCONFIG("UnipayIII Auto-config"),
    SWIPE_CARD("Swipe or Insert Card"),
    CONNECTING_TO_TERMINAL("Connecting to Terminal"),
    TRANSACTION_STARTING("Transaction Starting"),
    TRANSACTION_STARTED("Transaction Started"),
    PROCESSING("Processing Transaction"),
    COMPLETED("Transaction Completed"),
    CANCELLED("Transaction Cancelled"),
    ERROR("Error Condition in Response"),
    FATAL_ERROR("Unrecoverable Error"),
    UNABLE_TO_CONNECT_TO_TERMINAL("Terminal Connection Failed"),
    CARD_INSERTED("Card inserted. Do not remove the card."),
    TERMINAL_MESSAGE("Terminal Message"),
    PIN_ENTRY("Waiting for Pin Entry");
    private final String status;
    private PayGuardianStatus(String status){
        this.status = status;
    }

    /**
     * Printing or concatenating a status yields its label, so PIN_ENTRY shows as Waiting for Pin
     * Entry.
     */
    public String toString(){
        return this.status;
    }
}
