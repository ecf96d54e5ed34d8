/*
 * Drives DeviceListActivity through Robolectric. One test scans, reports devices and picks one;
 * the other ends a scan with nothing found and leaves with back.
 */
package com.evsavex.neogeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

	@Test
	public void scanListsDevicesAndPickReturnsAddress() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.findViewById(R.id.button_scan).performClick();
		assertTrue(adapter.isDiscovering());
		// The third address repeats the first, so only two rows appear.
		for (String address : new String[] { "00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:01" })
			list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address)));
		// The broadcasts are delivered only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = list.findViewById(R.id.new_devices);
		assertEquals(2, devices.getCount());
		// Position 1 is the second row, so its address 00:11:22:33:44:02 comes back.
		devices.performItemClick(null, 1, 1);
		// The pick cancelled the discovery that the scan button started.
		assertFalse(adapter.isDiscovering());
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("00:11:22:33:44:02", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void noneFoundAndBackIsCancelled() {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.findViewById(R.id.button_scan).performClick();
		assertEquals(list.getString(R.string.scanning), list.getTitle().toString());
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getString(R.string.none_found), list.getTitle().toString());
		list.onBackPressed();
		assertTrue(list.isFinishing());
		// Back returns the cancelled result set in onCreate.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}
}
