/*
 * Receives each chunk InputStreamReader reads; only the first length bytes are valid.
 */
package com.pelreria.payguardian.android.pax;

public interface InputStreamListener 
{
	public void dataRead(byte[] bytes, int length);		
}
