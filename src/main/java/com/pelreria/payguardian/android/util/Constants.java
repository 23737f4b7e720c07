/*
 * Shared static message strings for card-read prompts, such as the swipe-error and waiting texts.
 */
package com.pelreria.payguardian.android.util;

public class Constants {
	public static String SWIPE_ERROR = "Swipe error. Please try again.";
	public static String USE_ICC_CARD = "";
	public static String PLEASE_WAIT_CARD_READ = "Waiting For Swipe or Insert Card...";
}
