package com.ixvotra;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens an RFCOMM socket to one device on its own thread and reports the outcome through the
 * handler. On success it hands the socket to the callback.
 */
public class bluetoothConnectThread extends Thread {
    private BluetoothConnectedCallback callback;
    
	// Socket to the remote device
    private final BluetoothSocket mmSocket;
    private String BTDeviceConnected = "";
    private String BTDeviceConnectedAddress = "";
    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
 
    public bluetoothConnectThread(BluetoothDevice device, Handler threadHandler, BluetoothAdapter ba, UUID id) {
    	// Use a temporary object that is later assigned to mmSocket,
        // because mmSocket is final
        BluetoothSocket tmp = null;
        mHandler=threadHandler;
        mBluetoothAdapter=ba;
       
        BTDeviceConnected=device.getName();
        BTDeviceConnectedAddress=device.getAddress();
        
        // If creation fails, mmSocket stays null, and run() reports that as "Connection error 1".
        try {
            // Get a BluetoothSocket for the given service UUID
            tmp = device.createRfcommSocketToServiceRecord(id);
        } catch (IOException e) { }
        
        mmSocket= tmp;
    }
    
    public void setCallback(BluetoothConnectedCallback cb){
    	this.callback = cb;
    }
 
    @Override
    public void run() {    	
        // Stop a running discovery before connecting
        if (mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();
        
        try {
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            if (mmSocket == null)
                throw new IOException("Socket not created");
            mmSocket.connect();
            Message msg = mHandler.obtainMessage(MainActivity.CONNECTED_MESSAGE);
            Bundle bundle = new Bundle();
            String message=" Connected!";
            bundle.putString("connected_key", message);
            bundle.putString("connected_device_name",BTDeviceConnected);
            bundle.putString("connected_device_address",BTDeviceConnectedAddress);
            msg.setData(bundle);
            msg.sendToTarget();
        } catch (IOException connectException) {
            // Unable to connect; close the socket and get out
            try {
                if (mmSocket != null)
                    mmSocket.close();
                Message msg = mHandler.obtainMessage(MainActivity.CONNECTION_ERROR);
                Bundle bundle = new Bundle();
                String message="Connection error 1";
                bundle.putString("conn_error_key", message);
                msg.setData(bundle);
                msg.sendToTarget();
            } catch (IOException closeException) {
            	Message msg = mHandler.obtainMessage(MainActivity.CONNECTION_ERROR);
                Bundle bundle = new Bundle();
                String message="Connection error 2";
                bundle.putString("conn_error_key", message);
                msg.setData(bundle);
                msg.sendToTarget();
            }  
            // Returning here means the callback never receives a socket that failed to connect.
            return;
        }

        // Hand the connected socket over to the callback
        if (callback != null){
        	// The callback takes over the connected socket. This thread does not close it after
        	// success.
        	callback.manageConnectedSocket(mmSocket, BTDeviceConnected);
        }
        // Only sets this thread's own interrupt flag just before run() ends.
        Thread.currentThread().interrupt();
    }    
 
    /** Will cancel an in-progress connection, and close the socket */
    public void cancel() {
        try {
            if(mmSocket!=null)
                mmSocket.close();
        } catch (IOException e) { }
    }
    
    public static interface BluetoothConnectedCallback{
    	 public void manageConnectedSocket(BluetoothSocket mmSocket, String BTDeviceConnected);
    }

}
