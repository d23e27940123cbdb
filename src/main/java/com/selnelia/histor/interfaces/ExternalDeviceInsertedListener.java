/*
 * An empty interface with no methods, so implementing it adds no behaviour.
 */
package com.selnelia.histor.interfaces;

public interface ExternalDeviceInsertedListener {
}
