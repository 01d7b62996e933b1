/*
 * UUIDs of the GATT characteristic and of the standard client configuration descriptor (0x2902)
 * that BleManager writes to switch notifications.
 */
package ble;

import java.util.UUID;

public final class GattUuids {

	public static final UUID CHARACTERISTIC =
			UUID.fromString("12B511FB-ED67-4276-8E6D-7072EB0EDFA9");

	public static final UUID ALT_CHARACTERISTIC =
			UUID.fromString("12B511FA-ED67-4276-8E6D-7072EB0EDFA9");

	public static final UUID CLIENT_CONFIG_DESCRIPTOR =
			UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
