package com.pelreria.payguardian.android.soap;

public interface BridgeCommServiceEvents {

	/**
	 * Receives the Base64 reply, or null when no result property came back or the call failed.
	 */
	public void bridgeCommServiceCompleted(String payloadResponse);
}
