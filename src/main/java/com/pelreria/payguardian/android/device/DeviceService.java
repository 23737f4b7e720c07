/*
 * Interface with no members, declared in the device package beside the reader event handlers.
 */
package com.pelreria.payguardian.android.device;

public interface DeviceService {
}
