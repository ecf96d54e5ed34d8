/*
 * Exercises the MultiplayerAndroid singleton's Bluetooth session against Robolectric's shadow
 * adapter and sockets. setUp rebinds the singleton to this test's adapter and game activity; the
 * tests drive the lobby, packet framing and the dialog activities, and tearDown drops any link
 * left open. Private fields are read by reflection and polled with await where they change later.
 */
package com.evsavex.neogeo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.evsavex.neogeo.mslug3.MetalSlug3Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

	private static final String PEER = "00:11:22:33:44:02";
	private MultiplayerAndroid mp = MultiplayerAndroid.Singleton();
	private BluetoothAdapter adapter;
	private MetalSlug3Activity game;
	private ShadowActivity shadow;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(LaunchActivity.class).create();
		// the singleton outlives Robolectric's per-test adapter
		field("mBluetoothAdapter").set(mp, null);
		// The server socket is cleared too, so a listen from an earlier test does not carry over.
		field("mServerSocket").set(mp, null);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setAddress("00:11:22:33:44:01");
		game = Robolectric.buildActivity(MetalSlug3Activity.class).setup().get();
		mp.ActivityChanged(game);
		shadow = shadowOf(game);
	}

	@After
	public void tearDown() {
		mp.HideWaitDialog();
		mp.Disconnect(false);
	}

	private static Field field(String name) throws Exception {
		Field f = MultiplayerAndroid.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private Object await(String name, boolean set) throws Exception {
		// Tries up to 500 times, 10 ms apart, for about 5 s in all. On timeout it still returns
		// the field's value, so callers assert on it.
		for (int i = 0; i < 500 && (field(name).get(mp) != null) != set; i++)
			Thread.sleep(10);
		return field(name).get(mp);
	}

	private <T extends Activity> T open(Activity host, Class<T> type) {
		// Consumes the host's next for-result intent and checks that it targets type. It then
		// builds and sets up that activity with the same intent so its views and extras are live.
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lobby on a ready radio, then the peer dials in; returns the peer's end of the link. */
	private BluetoothSocket link() throws Exception {
		// An enabled, discoverable adapter skips the enable and discoverable requests, so
		// ShowLobby goes straight to listening and the device list.
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		mp.ShowLobby();
		open(game, DeviceListActivity.class);
		// deviceConnected makes the shadow server socket accept a connection from PEER. The
		// singleton is expected to adopt that socket as mSocket, and the test plays the peer
		// through its shadow streams.
		BluetoothSocket socket = shadowOf((BluetoothServerSocket) field("mServerSocket").get(mp)).deviceConnected(adapter.getRemoteDevice(PEER));
		assertEquals(socket, await("mSocket", true));
		return socket;
	}

	@Test
	public void lobbyEnablesListensAndDialsPickedDevice() throws Exception {
		mp.ShowLobby();
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(adapter).setEnabled(true);
		shadow.receiveResult(request, Activity.RESULT_OK, null);
		request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
		// For the discoverable request Android reports the granted duration in seconds as the
		// result code, so 300 counts as success.
		shadow.receiveResult(request, 300, null);
		assertNotNull(field("mServerSocket").get(mp));
		Activity list = open(game, DeviceListActivity.class);
		// Returning PEER's address from the device list is expected to open ConnectingActivity and
		// dial PEER.
		shadow.receiveResult(list.getIntent(), Activity.RESULT_OK, new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PEER));
		open(game, ConnectingActivity.class);
		BluetoothSocket dialled = (BluetoothSocket) await("mSocket", true);
		assertTrue(dialled.isConnected() && PEER.equals(dialled.getRemoteDevice().getAddress()));
	}

	@Test
	public void linkFramesPacketsBothWays() throws Exception {
		BluetoothSocket peer = link();
		InputStream sink = shadowOf(peer).getOutputStreamSink();
		OutputStream feeder = shadowOf(peer).getInputStreamFeeder();
		// The first two bytes are header space that the send overwrites with the payload length,
		// low byte first. So 0x102 = 258 payload bytes go out as 2, 1, and the unreliable packet's
		// one payload byte as 1, 0.
		byte[] data = new byte[2 + 0x102];
		data[2] = 7;
		mp.SendReliableData(data);
		byte[] sent = new byte[data.length];
		assertEquals(data.length, sink.read(sent));
		assertArrayEquals(new byte[] { 2, 1, 7 }, Arrays.copyOf(sent, 3));
		mp.SendUnreliableData(new byte[] { 0, 0, 9 });
		assertArrayEquals(new byte[] { 1, 0, 9 }, new byte[] { (byte) sink.read(), (byte) sink.read(), (byte) sink.read() });

		data = new byte[2 + 4 + 0x102];
		// Incoming are a 3-byte packet "ggp", then a 0x106 = 262-byte one starting "ggpo" and byte
		// 5. Only the second is expected back, with those four bytes stripped and its header
		// rewritten to 0x102 = 258.
		System.arraycopy(new byte[] { 6, 1, 'g', 'g', 'p', 'o', 5 }, 0, data, 0, 7);
		feeder.write(new byte[] { 3, 0, 'g', 'g', 'p' });
		feeder.write(data);
		int n = 0;
		// Polls up to 500 times 10 ms until a packet is ready.
		for (int i = 0; i < 500 && n == 0; i++) {
			Thread.sleep(10);
			n = mp.FetchPackets(data);
		}
		assertEquals(2 + 0x102, n);
		assertArrayEquals(new byte[] { 2, 1, 5 }, Arrays.copyOf(data, 3));
		assertEquals(0, mp.FetchPackets(data));

		mp.Disconnect(true);
		// Disconnect(true) sends the two bytes 0xFF 0xFF to the peer and clears mSocket.
		assertArrayEquals(new byte[] { -1, -1 }, new byte[] { (byte) sink.read(), (byte) sink.read() });
		assertNull(field("mSocket").get(mp));
	}

	@Test
	public void refusalsCancelsGoodbyeAndBrokenStreamEndTheSession() throws Exception {
		mp.ShowLobby();
		// Cancelling the enable request is expected to end the lobby: active goes false and no
		// further activity is requested.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse((Boolean) field("active").get(mp));
		assertNull(shadow.getNextStartedActivityForResult());

		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		mp.ShowLobby();
		shadow.receiveResult(open(game, DeviceListActivity.class).getIntent(), Activity.RESULT_CANCELED, null);
		assertFalse((Boolean) field("active").get(mp));

		// The peer sending the same 0xFF 0xFF marker ends the session from the other side.
		shadowOf(link()).getInputStreamFeeder().write(new byte[] { -1, -1 });
		assertNull(await("mSocket", false));
		assertFalse((Boolean) field("active").get(mp));

		// Closing the feeder ends the input stream, which must also clear mSocket.
		shadowOf(link()).getInputStreamFeeder().close();
		assertNull(await("mSocket", false));
	}

	@Test
	public void dialogsShowTextsFollowTheGameAndReportBack() throws Exception {
		link();
		mp.ShowWaitDialog();
		open(game, WaitDialog.class);
		// A newly built NeoGeoNativeActivity is expected to reopen the wait dialog from itself, so
		// the dialogs follow the current game activity.
		NeoGeoNativeActivity host = Robolectric.buildActivity(NeoGeoNativeActivity.class).setup().get();
		Activity dialog = open(host, WaitDialog.class);
		assertEquals("Waiting for the other player...", ((TextView) dialog.findViewById(R.id.title_wait)).getText().toString());
		dialog.findViewById(R.id.button_disconnect).performClick();
		// The dialog's own result code is handed to the host, which is how the disconnect button
		// reaches the singleton.
		shadowOf(host).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
		assertNull(field("mSocket").get(mp));

		mp.ShowDisconnectDialog();
		assertFalse((Boolean) field("waiting").get(mp));
		dialog = open(host, DisconnectedDialog.class);
		dialog.findViewById(R.id.button_menu).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(host).receiveResult(dialog.getIntent(), Activity.RESULT_OK, null);
		mp.ShowDisconnectAlert();
		dialog = open(host, DisconnectedAlert.class);
		assertEquals("The other player has disconnected.", ((TextView) dialog.findViewById(R.id.title_disconnected)).getText().toString());
		dialog.findViewById(R.id.button_menu).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		mp.ShowLobby();
		dialog = open(host, DeviceListActivity.class);
		// The adapter is switched off before the pick is returned. Cancelling the connect screen
		// then reopens the device list, and the session stays active.
		shadowOf(adapter).setEnabled(false);
		shadowOf(host).receiveResult(dialog.getIntent(), Activity.RESULT_OK, new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PEER));
		dialog = open(host, ConnectingActivity.class);
		assertEquals("Connecting to the other player...", ((TextView) dialog.findViewById(R.id.title_connecting)).getText().toString());
		dialog.findViewById(R.id.button_cancel).performClick();
		shadowOf(host).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
		open(host, DeviceListActivity.class);
		assertTrue((Boolean) field("active").get(mp));
	}
}
