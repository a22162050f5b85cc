package tz.co.iwachu.icratwo;

import android.bluetooth.BluetoothAdapter;

public class Settings {

	/**
	 * Turns the device's Bluetooth off when it is on. A device without an adapter is left alone.
	 */
	public static void stopBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled()) {
			adapter.disable();
		}
	}
}
