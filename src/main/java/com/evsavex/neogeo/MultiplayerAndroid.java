/*
 * Runs a one-to-one Bluetooth RFCOMM link for native multiplayer code, through a single shared
 * instance. ShowLobby enables Bluetooth and makes the device discoverable. DiscoveryStarted then
 * runs a ListenThread on a server socket and, at the same time, a device picker whose choice
 * starts a ConnectThread. Whichever path connects first reaches the synchronized ConnectedToPeer,
 * which keeps that socket, closes the others and starts a ReceiveThread. Frames carry a two-byte
 * little-endian length: tagged frames are queued for FetchPackets under recvLock, and the rest go
 * straight to native code. Each step's activity result returns through ActivityResult, keyed by
 * the request codes below.
 */
package com.evsavex.neogeo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class MultiplayerAndroid {

 	
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 0x8001;
    private static final int REQUEST_ENABLE_BT = 0x8002;
 
    private static final int REQUEST_ENABLE_DISCOVERY = 0x8003;

    private static final int REQUEST_CONNECT_SOCKET = 0x8004;
    
    private static final int DIALOG_DISCONNECTED = 0x8005;
    private static final int DIALOG_WAIT = 0x8006;
    
    /**
     * Set in ShowLobby and shared by the listening and connecting sides.
     */
    private static UUID uuid;
    
    
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothSocket mSocket = null;
    private BluetoothSocket mConnectingSocket = null;
    private BluetoothServerSocket mServerSocket = null;
    private OutputStream mOut = null;
    private InputStream mIn = null;
    
    private ReentrantLock recvLock = new ReentrantLock();
    
    /**
     * True during a lobby or session. Disconnected and Failure notify native code only while it is
     * set, and ReceiveThread stops once Cleanup clears it.
     */
    private boolean active = false;
    /**
     * When cleared, an accept failure ends ListenThread instead of retrying.
     */
    private boolean listening = false;
    
    /**
     * Tracks whether the wait dialog is open, so ActivityChanged can reopen it over a new
     * activity.
     */
    private boolean waiting = false;
    
    /**
     * Double buffer: ReceiveThread appends here under recvLock, and FetchPackets swaps the two
     * lists and drains the other one.
     */
    private ArrayList<byte[]> 	recvBuffer = new ArrayList<byte[]>(32);
    private ArrayList<byte[]> 	fetchBuffer = new ArrayList<byte[]>(32);
    
    private Activity activity;
    
    private class ListenThread extends Thread {

		@Override
		public void run() {
			
			while (true) {
				
				try {
					// Blocks until a peer connects. The thread ends after the first accepted
					// socket, and ConnectedToPeer closes it if a link already exists.
					ConnectedToPeer(mServerSocket.accept());
					return;
				} catch (IOException e) {
					// Quits once the session or listening has ended; otherwise it retries every
					// 500 ms.
					if (!active || !listening) {
						return;
					}
					
					e.printStackTrace();
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException ex) {
					}
				}
				
			}
			
		}
	};
	
    private class ConnectThread extends Thread {
    	private BluetoothDevice target; 
    	
    	public ConnectThread(BluetoothDevice target){
			this.target = target;
		}
    	
    	public void run(){
    		// Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
			BluetoothSocket conn = null;
            try {
                conn = target.createInsecureRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Stored so that Cleanup, or ConnectedToPeer when an incoming link wins, can close
            // this pending socket.
            mConnectingSocket = conn;
            
            int retries = 3;
            
            while (true) {
            	try {
            		conn.connect();
            		ConnectedToPeer(conn);
            		break;
            		
            	} catch (IOException e) {
            		e.printStackTrace();
            		// Allows three attempts with no delay: retries goes 3 to 2, then 1, then 0 and
            		// stops. After that the thread simply ends.
            		if (--retries == 0) {
            			break;
            		}
            	}
            }
    	}    	
    };
    
    private class ReceiveThread extends Thread {
    	 	
    	private byte[] inLength = new byte[2];
    	/**
    	 * Captures mIn when the thread is constructed, so it must be created after ConnectedToPeer
    	 * assigns the stream.
    	 */
    	private InputStream in = mIn;
    	
    	private boolean readBuffer(byte[] buf) throws IOException {
    		int read = 0;
    		int res;		
    		// A single read may return fewer bytes than asked for, so it loops until the buffer is
    		// full; end of stream returns false.
    		while (read < buf.length) {
    			res = in.read(buf, read, buf.length - read);
    			if (res < 0) {
    				return false;	
    			} else {
    				read += res;
    			}
    		}    		
    		return true;
    	}
    	
    	private byte[] ReadPacket() throws IOException {
    		if (!readBuffer(inLength)) {
    			return null;
    		}
    		// Little-endian: bytes 0x10 and 0x01 give 0x0110, which is 272.
    		int length = (inLength[0] & 0xff) | ((inLength[1] & 0xff) << 8);
    		// 0xFFFF is the goodbye that Disconnect(true) sends as {-1, -1}. Cleanup clears active
    		// first, so the Disconnected call that follows does not notify native code.
    		if (length == 0xFFFF) {
    			Cleanup();
    			return null;
    		}
    		// A frame longer than 4096 bytes returns null, which run reports as a disconnect.
    		if (length > 4096) {
    			return null;
    		}
    		
    		byte[] result = new byte[length];    		
    		if (!readBuffer(result)) {
    			return null;
    		}
    		
    		return result;
    	}
    	
    	public void run() {
    		while (true) {
    			try {
    				byte[] packet = ReadPacket();
    				if (packet != null) {
    					PushPacket(packet);
    				} else {
    					Disconnected("readpacket failed");
    					break;
    				}
    			} catch (IOException e) {
    				Disconnected("receive failed");
    				e.printStackTrace();
    				break;
    			}
    		
    			if ( !active ) break;
    		}
    	}
    };
    
	private static MultiplayerAndroid instance = new MultiplayerAndroid();
    
    private MultiplayerAndroid() {
    	
    };
    
   	
    public static MultiplayerAndroid Singleton(){
    	return instance;
    }
    
    private native void mpDisconnected();
    private native void mpConnectedToPeer(String deviceName, int peerAddress, int hostAddress);
    private native void mpExit();
    private native void mpFailure();
    private native void mpReceiveMiscData(byte[] data, int size);
    
    public static native void mpIdle();
    
    public int AddressToID(String address) {
    	return address.hashCode();
    }
    
    public void ShowLobby() {
    	try{
    	
	    	uuid = UUID.fromString(MenuActivity.NEOGEO_ANDROID_UUID);
	    	
	    	if (mBluetoothAdapter == null){
	    		if (Looper.myLooper() == null) {
	    		    Looper.prepare();
	    		}
	
	    		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    		if (mBluetoothAdapter == null) {
	    			active = true;
	    			Failure("no bluetooth adapter");
	    			return;
	    		}
	    	}
	    	
	    	Cleanup();
	    	active = true; 
	    	
	    	if (!mBluetoothAdapter.isEnabled()) {
	    		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    		activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);	    		
	    	} else {
	    		BluetoothEnabled();
	    	}
    	} catch(Exception e){
    		Log.e("NEOJava", "caught exception: "+e);
	    	e.printStackTrace();
    	}
    }
    
    public void SendReliableData(byte[] data) {
    	try{
	    	// The caller reserves the first two bytes; the length counts only what follows. For
	    	// example, a 10-byte array gets a length of 8, stored as bytes 8 and 0.
	    	int len = data.length - 2;
			
			data[0] = (byte) (len & 0xff);
			data[1] = (byte) ((len & 0xff00) >> 8);
			
			try {
				mOut.write(data);
			} catch (IOException e) {
				Disconnected("send reliable failed");
			}
    	} catch(Exception e){
    		Log.e("NEOJava", "caught exception: "+e);
	    	e.printStackTrace();
    	}
    }
    
    /**
     * Uses the same framing and stream as SendReliableData, so the data arrives exactly as
     * reliable data does.
     */
    public void SendUnreliableData(byte[] data) {
    	try{
			int len = data.length - 2;
			
			data[0] = (byte) (len & 0xff);
			data[1] = (byte) ((len & 0xff00) >> 8);
			
			try {
				mOut.write(data);
			} catch (IOException e) {
				Disconnected("send unreliable failed");
			}
    	} catch(Exception e){
    		Log.e("NEOJava", "caught exception: "+e);
	    	e.printStackTrace();
    	}
    }

	public void PushPacket(byte[] data) {
		// Frames that begin with the four tag bytes lose those bytes and are queued for
		// FetchPackets; every other frame goes straight to native code on the receive thread.
		if (data.length >= 4 && data[0] == 0x67 && data[1] == 0x67 && data[2] == 0x70 && data[3] == 0x6f) {
			byte[] newData = new byte[data.length - 4];
			System.arraycopy(data, 4, newData, 0, newData.length);
			
			recvLock.lock();
			recvBuffer.add(newData);
			recvLock.unlock();
		} else {
			mpReceiveMiscData(data, data.length);
		}
	}
	
	public int FetchPackets(byte[] data) {
		try{
	    	// Checked without the lock; a packet added just after this check is picked up on the
	    	// next call.
	    	if (recvBuffer.isEmpty()) {
	    		return 0;
	    	}
	    	
	    	ArrayList<byte[]> temp = recvBuffer;
	    	
	    	recvLock.lock();
	    	// After the swap, the receive thread appends to the emptied list while this thread
	    	// drains the old one without holding the lock.
	    	recvBuffer = fetchBuffer;
	    	recvLock.unlock();
	    	
	    	fetchBuffer = temp;
	    	
	    	int off = 0;
	    	for (int i = 0; i < fetchBuffer.size(); i++) {
	    		byte[] packet = fetchBuffer.get(i);
	    		
	    		// Each packet is re-prefixed with its little-endian length. Packets of 3 and 5
	    		// bytes fill 2+3+2+5 = 12 bytes, and 12 is returned. If the array is too small,
	    		// the exception below returns 0.
	    		data[off++] = (byte) (packet.length & 0xff);
	    		data[off++] = (byte) ((packet.length >> 8) & 0xff);
	    		
	    		System.arraycopy(packet, 0, data, off, packet.length);
	    		off += packet.length;	    		    		
	    	}
	    	
	    	fetchBuffer.clear();
	    	
	    	return off;
	    		    
    	} catch(Exception e){
    		Log.e("NEOJava", "caught exception: "+e);
	    	e.printStackTrace();
	    	return 0;
    	}
	}
    
    public synchronized void Cleanup() {
    	// Cleared first, so threads whose reads fail on the closed streams take the quiet path.
    	// The server socket stays open for DiscoveryStarted to reuse.
    	active = false;
    	
    	if (mIn != null) {
    		try {
				mIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	if (mOut != null) {
    		try {
				mOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	if (mSocket != null) {
    		try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	if (mConnectingSocket != null) {
    		try {
				mConnectingSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	if (mBluetoothAdapter != null) {
    		mBluetoothAdapter.cancelDiscovery();
    	}
    	
		mIn = null;
		mOut = null;
    	mSocket = null;
    	mConnectingSocket = null;
    	
    	// Closes any lobby screens that are still open, from each step of the flow.
    	if (activity != null) {
	    	activity.finishActivity(REQUEST_CONNECT_SOCKET);
	    	activity.finishActivity(REQUEST_CONNECT_DEVICE);
	    	activity.finishActivity(REQUEST_ENABLE_BT);
	    	activity.finishActivity(REQUEST_ENABLE_DISCOVERY);

		}
    }
    
    public synchronized void Disconnect(boolean reliable) {
    	try{
    	
	    	if (reliable && mOut != null) {
	    		// Two 0xFF bytes read as length 0xFFFF, which the peer's ReceiveThread treats as a
	    		// goodbye.
	    		byte[] data = new byte[] { -1, -1 };
	    		
		    	try {
					mOut.write(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	
	    	Cleanup();
    	} catch(Exception e){
    		Log.e("NEOJava", "caught exception: "+e);
	    	e.printStackTrace();
    	}
    }
    
    public synchronized void ShowDisconnectDialog() {
    	try{
	    	if (waiting) {
	    		HideWaitDialog();
	     	}
	    	   	
	    	Intent serverIntent = new Intent(activity, DisconnectedDialog.class);
		    activity.startActivityForResult(serverIntent, DIALOG_DISCONNECTED);

    	} catch (Exception e) {
    		Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
    }
    
    public synchronized void ShowDisconnectAlert() {
    	try{
	    	if (waiting) {
	    		HideWaitDialog();
	    	}
	    	Intent serverIntent = new Intent(activity, DisconnectedAlert.class);
	    	activity.startActivityForResult(serverIntent, DIALOG_DISCONNECTED);	    	
    	} catch (Exception e) {
    		Log.e("NEOJava", "caught exception: " + e);
 			e.printStackTrace();
 		}
    }
    
    public synchronized void ActivityChanged(Activity newActivity) {
    	if (waiting) {
    		activity.finishActivity(DIALOG_WAIT);
    	}
    	
		// The wait dialog is finished on the old activity; waiting is reset so ShowWaitDialog's
		// guard lets it open again on the new one.
		activity = newActivity;
		
    	if (waiting) {
    		waiting = false;
    		ShowWaitDialog();
    	}
    }
    
    public synchronized void ShowWaitDialog() {
    	try{
	    	// The guard keeps more than one wait dialog from stacking.
	    	if (!waiting) {
	    		Intent serverIntent = new Intent(activity, WaitDialog.class);
			    activity.startActivityForResult(serverIntent, DIALOG_WAIT);
			    waiting = true;
	    	}
    	} catch(Exception e){
    		Log.e("NEOJava", "caught exception: "+e);
	    	e.printStackTrace();
    	}
    }
    
    public synchronized void HideWaitDialog() {
    	try{
			activity.finishActivity(DIALOG_WAIT);
			waiting = false;
    	} catch(Exception e){
    		Log.e("NEOJava", "caught exception: "+e);
	    	e.printStackTrace();
    	}
    }
    
    public synchronized void Disconnected(String reason) {
    	try{
    		
	    	// Native code is told only once, because Cleanup clears active and later calls only
	    	// tidy up.
	    	if (active) {
	    		mpDisconnected();
	    	}
	    	
	    	Cleanup();
    	} catch(Exception e){
    		Log.e("NEOJava", "caught exception: "+e);
	    	e.printStackTrace();
    	}
    }
    
    public synchronized void Failure(String reason) {
    	// Ignored once a socket is connected, so late failures from a losing path do not end a
    	// live session.
    	if (mSocket == null) {
    		if (active) {
    			mpFailure();
    		}
    		
    		Cleanup();
    	}
    }
    
    public void BluetoothEnabled() {
    	if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
    	    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
    	    // Asks for 300 seconds of discoverability; if the device is already discoverable, the
    	    // request is skipped.
    	    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
    	    activity.startActivityForResult(discoverableIntent, REQUEST_ENABLE_DISCOVERY);
    	} else {
    		DiscoveryStarted();
    	}
    }
    
    public void DiscoveryStarted() {
    	// The server socket is created once and reused by later lobbies.
    	if (mServerSocket == null) {
    		try {
    			mServerSocket = mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("NeoGeo", uuid);
    		} catch (IOException e) {
    			Failure("listenUsingInsecureRfcommWithServiceRecord() failed");
    			e.printStackTrace();
    			return;
			}
    	}
    	
    	listening = true;

        // Listening and the device picker run together, so either side may start the connection.
        new ListenThread().start();

    	// Launch the DeviceListActivity to see devices and do scan
        Intent serverIntent = new Intent(activity, DeviceListActivity.class);
        activity.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    public void DeviceDiscovered(Intent data) {
		String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        
        mBluetoothAdapter.cancelDiscovery();
    	
    	Intent serverIntent = new Intent(activity, ConnectingActivity.class);
	    activity.startActivityForResult(serverIntent, REQUEST_CONNECT_SOCKET);
        
	    new ConnectThread(device).start();
    }
    
	public synchronized void ConnectedToPeer(BluetoothSocket socket) {
		// When accept and connect both succeed, the synchronized method keeps whichever socket
		// arrives first and closes the later one.
		if (mSocket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			
			// An incoming connection won, so the pending outgoing socket is closed.
			if (socket != mConnectingSocket && mConnectingSocket != null) {
	    		try {
					mConnectingSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
			
	    	activity.finishActivity(REQUEST_CONNECT_SOCKET);
	    	activity.finishActivity(REQUEST_CONNECT_DEVICE);
	    	
	    	mBluetoothAdapter.cancelDiscovery();
	    	
	    	listening = false;
	    	active = true;
	    	
	    	mSocket = socket;
	    	try {
				mOut = mSocket.getOutputStream();
		    	mIn = mSocket.getInputStream();
			} catch (IOException e) {
				Cleanup();
				// Cleanup cleared active, so it is set again; otherwise Failure would not notify
				// native code.
				active = true;
				Failure("broken socket");
				e.printStackTrace();
				return;
			}
	    	
	    	int myID = AddressToID(mBluetoothAdapter.getAddress());
	    	int peerID = AddressToID(mSocket.getRemoteDevice().getAddress());
	    	
	    	mpConnectedToPeer(mSocket.getRemoteDevice().getName(), peerID, myID);
	    	
	    	// Created only after mIn is assigned, because ReceiveThread captures the stream at
	    	// construction.
	    	new ReceiveThread().start();
		}
	}
    
	public synchronized void ActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
	            case REQUEST_CONNECT_DEVICE:
	                // When DeviceListActivity returns with a device to connect
	                if (resultCode == Activity.RESULT_OK) {                 
	                	DeviceDiscovered(data);
	                } else {
	                	// Cancelling the picker is not a failure if ListenThread has already
	                	// connected.
	                	if (mSocket == null) {
	                		Failure("could not connect to any device");
	                	}
	                	
	                }
	                break;
	            case REQUEST_ENABLE_BT:
	            	if (resultCode != Activity.RESULT_OK) {	                	
	                	Failure("could not enable bluetooth"); 
	                	break;
	                }
	            	
	            	BluetoothEnabled();
	                
	                break;
	                
	            case REQUEST_ENABLE_DISCOVERY:
	            	// The result code is not checked here, so listening and the picker start
	            	// whether or not the user allowed discoverability.
	            	DiscoveryStarted();
	            	break;
	            	
	            case REQUEST_CONNECT_SOCKET:
	            	// ConnectedToPeer finishes this screen after a successful link. Otherwise the
	            	// attempt was abandoned, so the session is reset and the lobby restarts at the
	            	// discoverability step.
	            	if (resultCode == Activity.RESULT_OK || mSocket != null) {
	            		break;
	            	}
	            	
	            	Cleanup();
	        		active = true;
	        		
	        		BluetoothEnabled();
	            	
	            	break;

	            	
	            case DIALOG_DISCONNECTED:
	            	
	            	if (resultCode == Activity.RESULT_OK) {
	            		// Confirming the disconnected dialog tells native code to exit.
	            		mpExit();	            		
	            	}
	            	
	            	break;
	            
	            case DIALOG_WAIT:
	            	if (resultCode == Activity.RESULT_OK) {
	            		Disconnected("wait dialog cancelled");
	            	}
	            	break;
            }
    }
}
