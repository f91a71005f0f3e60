/*
 * Reads a Bluetooth socket on its own thread, cuts the byte stream into packets of MIN_BYTES_NUM
 * bytes, decodes each one and posts its fields to a Handler. run fills packet_buffer first and
 * spills extra bytes into rest_buffer. Once a packet is complete it calls decodePacket, then
 * drains rest_buffer in packet-sized steps. decodePacket posts a packet only while outOfSync is
 * false. checkSync clears that flag when the first four bytes match the tail of the device string,
 * and a bad header or a time jump sets it again. A byteReceivedTimeoutThread1 watchdog, armed
 * whenever a partial packet is left over, clears the byte counters if no packet is counted in its
 * window.
 */
package com.ixvotra;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Controls reading from input stream.
 *
 */

public class bluetoothConnectedThread extends Thread {
	
	
	/**
	 * Number of one-second ticks the watchdog counts down before it may discard a partial packet.
	 */
	private static final int BYTE_INVALIDATE_WINDOW_S 			= 2;					
	private final int BUFFER_SIZE 								= 128;
	/**
	 * Packet length; decodePacket reads indices 0 to 8 and copies 9 bytes, so the value passed in
	 * must be at least 9.
	 */
	private int MIN_BYTES_NUM 									= 9;						// minimum number of bytes in the package
	private byte packet_buffer[]; 						// packet buffer
	private byte packet_buffer_prev[];					// previous packet
	private byte rest_buffer[];							// rest package buffer
	/**
	 * History of the last five buffers passed to addToByteBuffer, newest at index 0.
	 */
	private byte [][]byteBuffer 								= new byte[5][BUFFER_SIZE];	
	/**
	 * Counts only packets decoded while in sync; the watchdog compares it with its snapshot to see
	 * whether any packet arrived.
	 */
	private long rec_packets_cnt								= 0;
	private int packet_byte_cnt 								= 0;					// packet byte counter
	private int rest_byte_cnt 									= 0;					// rest package byte counter
	byteReceivedTimeoutThread1 timeoutThread 					= null;
	
	private final BluetoothSocket mmSocket;
	private final InputStream mmInStream;
	private final OutputStream mmOutStream;
	private boolean enabled 									= true;
	private Handler mHandler;
	private boolean byteInvalidateWatchdogEnabled 				= true;					// byte invalidate watchdog enable
	private int t_num_of_lost_bytes 							= 0;					// lost bytes counter
	
	private int receivedTime 									= 0;					// received packet time stamp
	private boolean enablePacketConsistencyCheck 				= false;				// packet consistency check enabler
	
	/**
	 * Result of the last read, -1 at end of stream; it is also reported in error bundles.
	 */
	private int g_receivedBytesNum 								= -1;
	private String g_packetStringPrev 							= "";
	
	/**
	 * Last eight characters of the device string; if that string is shorter it stays empty,
	 * checkSync never matches, and no packet is ever posted.
	 */
	private String BTDeviceConnected 							= "";
	/**
	 * Starts true, so nothing is posted until checkSync first finds the device id at the start of
	 * a packet.
	 */
	private boolean outOfSync 									= true;
	
	/**
	 * Zero means no previous timestamp yet, so the first packet skips the time-jump test.
	 */
	private int timerPrev 										= 0;

	
	
	

	/***********************************************************************************************
	*  bluetoothConnectedThread constructor
	***********************************************************************************************/
	public bluetoothConnectedThread(BluetoothSocket socket, Handler threadHandler, int min_bytes, String BTdevConn) {
		
		mmSocket 		= socket;
        InputStream 	tmpIn 	= null;
        OutputStream 	tmpOut 	= null;
        
        // Keeps only the tail used by checkSync, e.g. "xxxx0a1b2c3d" becomes "0a1b2c3d".
        if(BTdevConn.length() >= 8) {
        	BTDeviceConnected = BTdevConn.substring(BTdevConn.length() - 8, BTdevConn.length());
        }
        
		try {

            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) { e.printStackTrace(); }
  
        mmInStream 		= tmpIn;
        mmOutStream 	= tmpOut;   
        	
        mHandler 		= threadHandler; 
        MIN_BYTES_NUM	= min_bytes;
        
        // Sized from min_bytes, so it must be assigned after MIN_BYTES_NUM.
        packet_buffer = new byte[MIN_BYTES_NUM];					// packet buffer
        packet_buffer_prev = new byte[MIN_BYTES_NUM];				// previous packet
        rest_buffer = new byte[BUFFER_SIZE];						// rest package buffer
	}
	
	
	
	
	
	
	
	/***********************************************************************************************
	*  Reading from socket InputStream thread run method implementation
	***********************************************************************************************/
	public void run() {
					
        byte[] buffer 		= new byte[BUFFER_SIZE];  	// buffer store for the stream

        // Keep listening to the InputStream while connected
		while (enabled == true) {
            
            try {
            	
            	// Blocks until bytes arrive; a return of -1 skips processing and the loop goes on.
            	g_receivedBytesNum = mmInStream.read(buffer); 						// Read from the InputStream

            	// Stores the reference to the reused read buffer, not a copy.
            	addToByteBuffer(buffer);
            	
            	if(g_receivedBytesNum != -1) {
	            	for(int i = 0; i < g_receivedBytesNum; i++) {
	            		
	            		// Bytes fill the current packet first and only spill into rest_buffer once
	            		// it holds a full packet.
	            		if(packet_byte_cnt < MIN_BYTES_NUM) {
	            			packet_buffer[packet_byte_cnt] = buffer[i];
	            			packet_byte_cnt++;
	            		}
	            		else if(rest_byte_cnt < BUFFER_SIZE) {
	            			rest_buffer[rest_byte_cnt] = buffer[i];
		            		rest_byte_cnt++;
		            	}
	            		else {
	            			// rest_buffer is full at 128 bytes, so each further byte raises the
	            			// running lost count and posts its own MESSAGE_ERROR with error_code
	            			// 4, even while out of sync.
	            			t_num_of_lost_bytes++;
	            			
	            			Bundle bundle   = new Bundle();
	        		        bundle.putInt("lost_bytes_num", t_num_of_lost_bytes);
	        		        bundle.putInt("error_code", 4);
	        		        
	        		        Message msg 	= mHandler.obtainMessage(MainActivity.MESSAGE_ERROR);		// lost bytes message
	        		        msg.setData(bundle);
	        		        if(enabled == true) { mHandler.sendMessage(msg); }
	            		}
	            	}
	            	
	            	if(packet_byte_cnt == MIN_BYTES_NUM) {  								// packet has been received
	                	
	            		decodePacket();
	
	            		packet_byte_cnt = 0;									// packet buffer counter resetting
	            		
	            		int temp_rest_byte_cnt;
	            		
	            		// Drains leftovers in packet-sized steps. Example with 9-byte packets and
	            		// a 20-byte read: 11 bytes wait in rest; one packet is decoded, 2 bytes
	            		// move to the front, and on the next pass they stay in packet_buffer as
	            		// the start of the next packet.
	            		while(rest_byte_cnt > 0) {								// while the rest_buffer is not empty
	            			
	            			temp_rest_byte_cnt = 0;
	            			
	            			for(int i = 0; i < MIN_BYTES_NUM; i++) {			// filling the packet_buffer with bytes from the rest_buffer
	                			packet_buffer[packet_byte_cnt] = rest_buffer[i];
	                			packet_byte_cnt++;
	                			// Stops once all remaining rest bytes are copied, so
	                			// packet_byte_cnt ends equal to the leftover count when fewer than
	                			// a packet remain.
	                			if((i + 1) == rest_byte_cnt) {
	                				break;
	                			}
            			  	}
	            			
	            			if(rest_byte_cnt >= MIN_BYTES_NUM) { 					// bytes from the rest_buffer added to the packet_buffer
	            				decodePacket();
	            				
	            				// Shifts the unread rest bytes to the front of rest_buffer.
	            				for(int i = MIN_BYTES_NUM; i < rest_byte_cnt; i++) {
	            					rest_buffer[temp_rest_byte_cnt] = rest_buffer[i];
	            					temp_rest_byte_cnt++;
	            			  	}
	            				packet_byte_cnt = 0;							// packet buffer counter reset
	            				rest_byte_cnt = rest_byte_cnt - MIN_BYTES_NUM;	// rest buffer counter decrementation
	            			}
	            			else {												// there are no enough bytes for valid package
	            				// The leftover bytes now sit in packet_buffer, and packet_byte_cnt
	            				// keeps their count for the next read.
	            				rest_byte_cnt = 0;								// rest buffer counter clear

	            				// for byte invalidate watchdog purposes
		                		if(byteInvalidateWatchdogEnabled == true) {
		                			// A partial packet is pending, so the watchdog is started or
		                			// its countdown restarted with the current packet count.
		                			if(timeoutThread == null) {
		                				timeoutThread	= new byteReceivedTimeoutThread1(BYTE_INVALIDATE_WINDOW_S, rec_packets_cnt);
		                				timeoutThread.start();
		                			}
		                			else {
		                				timeoutThread.resetTimeout(rec_packets_cnt);
		                			}
		                		}
	            			}
	            		}
	            		
	            		rest_byte_cnt = 0;
	            	}
	            	else if(packet_byte_cnt < MIN_BYTES_NUM && packet_byte_cnt > 0) {
	            		
	            		// for byte invalidate watchdog purposes
	            		if(byteInvalidateWatchdogEnabled == true) {
	            			if(timeoutThread == null) {
		            			timeoutThread = new byteReceivedTimeoutThread1(BYTE_INVALIDATE_WINDOW_S, rec_packets_cnt);
		            			timeoutThread.start();
		            		}
	            			else {
	            				timeoutThread.resetTimeout(rec_packets_cnt);
	    	            	}
	            		}
	            	
	            		rest_byte_cnt = 0;
	            	}
            	}
            	
            	try {
                    // Short pause of 2 ms between reads.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
            	
            } catch (IOException e) {
                e.printStackTrace();
                
                // After a read error, partial data is dropped and the loop ends so that the
                // socket is closed below.
                packet_byte_cnt 	= 0;
                rest_byte_cnt 		= 0;
                enabled 			= false;
            }
        }
		
		// A running watchdog is stopped before the socket is closed so it cannot clear the
		// counters afterwards.
		if(byteInvalidateWatchdogEnabled == true && timeoutThread != null) {			// stop the thread if it is running
        	if(timeoutThread.isAlive() && !timeoutThread.isInterrupted()) {
        		timeoutThread.stopTimer();
    			timeoutThread.interrupt();
    			timeoutThread = null;
        	}
        }
		
		try {
			mmSocket.close();
			
			if(mmInStream != null) {
				mmInStream.reset();
				mmInStream.close();
			}
			if(mmOutStream != null) {
				mmOutStream.flush();
				mmOutStream.close();
			}
			
			// Catches a watchdog reference left set above because that thread was no longer alive.
			if(timeoutThread != null) {
				timeoutThread.stopTimer();
				timeoutThread.interrupt();
				timeoutThread=null;
			}
		}
		catch (IOException e) { e.printStackTrace(); }
		
		Thread.currentThread().interrupt();
	}
	
	
	
	
	
	/***********************************************************************************************
	*  Back in sync when the packet starts with the connected device id
	***********************************************************************************************/
	private void checkSync() {
		
		int i, j, k, m;
		
		if(BTDeviceConnected.length() >= 8) {
			
			i = 0; j = i + 1; k = i + 2; m = i + 3;
			
			// For any buffer of at least four bytes these tests leave j, k and m at 1, 2 and 3.
			if(m > (packet_buffer.length - 1)) { m = 3 - packet_buffer.length; }
			if(k > (packet_buffer.length - 1)) { k = 2 - packet_buffer.length; }
			if(j > (packet_buffer.length - 1)) { j = 1 - packet_buffer.length; }
		 
			// Each byte is written as two lower-case hex digits, as the serial is in the name.
			if(String.format("%02x%02x%02x%02x", packet_buffer[i], packet_buffer[j], packet_buffer[k], packet_buffer[m]).equals(BTDeviceConnected)) {
				
				outOfSync = false;
			}
		}
	}
	
	
	
	

	/***********************************************************************************************
	*  Add incoming bytes to byte buffer
	***********************************************************************************************/
	private void addToByteBuffer(byte[] buffer) {
		
		// Shifts the history down one slot, dropping the oldest entry at index 4.
		byteBuffer[4] 	= byteBuffer[3];
		byteBuffer[3] 	= byteBuffer[2];
		byteBuffer[2] 	= byteBuffer[1];
		byteBuffer[1] 	= byteBuffer[0];
		byteBuffer[0] 	= buffer;
	}

	
	
	
	
	/***********************************************************************************************
	*  Decode received packet and send message
	***********************************************************************************************/
	private void decodePacket() {
		
		// The sync check runs only while out of sync; once matched, only the header and time tests
		// below can set outOfSync again.
		if(outOfSync == true) {
			checkSync();
		}
		
		// A decoded packet shows bytes are flowing, so the watchdog is dropped; the next partial
		// packet starts a new one.
		if(byteInvalidateWatchdogEnabled == true && timeoutThread != null) {
			if(timeoutThread.isAlive() && !timeoutThread.isInterrupted()) {
				timeoutThread.stopTimer();
    			timeoutThread.interrupt();
    			timeoutThread = null;
			}
		}
		
		int error_code				= 0;
		
		String packetString 		= "";
		int packetStringChunk_int; 
		int packetStringChunk_temp;
		int packetSlotNum;
		int packetSlotTCode; 
		int packetTorsoOffset; 
		int packetSlotTCodeNum;

		int time = 0;
		int shift = 16;
		
		// Builds the id from bytes 0 to 3 as eight hex digits, e.g. 0x0A, 0xFF, 0x10, 0x01 gives
		// "0aff1001".
		for(int i = 0; i < 4; i++) {
			 packetStringChunk_int = packet_buffer[i] & 0xff;
			 if(packetStringChunk_int < 0x10) {  	// 1 hex digit
				 packetString = packetString + "0" + Integer.toHexString(packetStringChunk_int);
			 }
			 else if(packetStringChunk_int == 0x00) { // 0 hex digit
				 packetString  = packetString + "00";
			 }
			 else { 
				 packetString  = packetString + Integer.toHexString(packetStringChunk_int);
			 }
		}
		
		// Byte 5 holds the slot number in its top five bits and the code in its low three, e.g.
		// 0x2B = 00101011 gives slot 5, code 3.
		packetTorsoOffset = packet_buffer[4] & 0xff;
		packetSlotTCode = packet_buffer[5] & 0xff;
		packetSlotNum = (packetSlotTCode & 0xf8) >> 3;
		packetSlotTCodeNum = packetSlotTCode & 0x07;
		
		// Bytes 6 to 8 form a big-endian 24-bit time, e.g. 0x01, 0x02, 0x03 gives 0x010203 =
		// 66051.
		for (int i = 8; i > 5; i--) {
			 int j = packet_buffer[i] & 0xff;
	         time += j << shift;
	         shift -= 8;
		}
		
		// The header is accepted only when the first hex digit is 0, 1, 2, 4, 5 or 6 and the
		// second is 1, 2 or 3; any other start marks the stream out of sync.
		if(((packetString.substring(1, 2).equals("2") || packetString.substring(1, 2).equals("1") || packetString.substring(1, 2).equals("3")) &&
			(packetString.substring(0, 1).equals("1") || packetString.substring(0, 1).equals("5") || packetString.substring(0, 1).equals("0") ||
			 packetString.substring(0, 1).equals("4") || packetString.substring(0, 1).equals("2") || packetString.substring(0, 1).equals("6")))) {
		}
		else {
			outOfSync = true;								// beginning of the package not as it should be - OUT OF SYNC!!!
		}
		
		if(timerPrev != 0) {
			// A change of more than 10000 counts is a jump unless it lies within 10000 of 2^24.
			// Example: from 16777000 to 100 the difference is 16776900, above 16767216, so it
			// counts as a wrap.
			if(Math.abs(time - timerPrev) > (20000/2) && Math.abs(time - timerPrev) < (1 << 24) - (20000/2)) { // a wrap at 2^24 is no jump
				outOfSync = true;
			}
		}
		timerPrev = time;
		
		if(outOfSync == false) {
			rec_packets_cnt++;
		}
		
		Bundle bundle 	= new Bundle();
		
		bundle.putString("packet_id", packetString);
        bundle.putInt("packet_torso_offs", 	packetTorsoOffset);
        bundle.putInt("packet_slot_num", 	packetSlotNum);
        bundle.putInt("packet_tcode", 		packetSlotTCodeNum);
        bundle.putInt("packet_time", 		time);
		
        // Error code 1 means the time went backwards and 2 means it advanced by more than 1500.
        // These two cannot both apply, and 6 (all nine bytes equal the previous packet) overrides
        // either.
        if(enablePacketConsistencyCheck == true) {
        	if(receivedTime != 0) {
        		if(receivedTime > time) { 
        			error_code = 1; 
        		}
        		if((time - receivedTime) > 1500) { 
        			error_code = 2; 
        		}
        		int i;
        		for(i = 0; i < 9; i++) {
        			if((packet_buffer_prev[i] & 0xff) != (packet_buffer[i] & 0xff)) {
        				break;
        			}
        		}
	        	if(9 == i) {
	        		error_code = 6;
	        	}
        	}
        	receivedTime = time;
        }
        
        Message msg 	= null;
		// Any error sends the packet as MESSAGE_ERROR with its hex and binary dumps and the
		// current counters, instead of RECEIVE_MESSAGE.
		if(error_code > 0) {
			String packetStringHex 		= "";
			String packetStringBin 		= "";
			 g_packetStringPrev	= "";
			
			for(int i = 0; i < 9; i++) {
				
				 packetStringChunk_int = packet_buffer[i] & 0xff;
				 if(packetStringChunk_int < 0x10) {  	// 1 hex digit
					 packetStringHex = packetStringHex + "0" + Integer.toHexString(packetStringChunk_int);
				 }
				 else if(packetStringChunk_int == 0x00) { // 0 hex digit
					 packetStringHex  = packetStringHex + "00";
				 }
				 else { 
					 packetStringHex   = packetStringHex + Integer.toHexString(packetStringChunk_int);
				 }
				 
				 packetStringChunk_temp = packet_buffer[i] & 0xff;
				 if(packetStringChunk_temp < 0x10) {  	// 1 hex digit
					 g_packetStringPrev = g_packetStringPrev + "0" + Integer.toHexString(packetStringChunk_temp);
				 }
				 else if(packetStringChunk_temp == 0x00) { // 0 hex digit
					 g_packetStringPrev  = g_packetStringPrev + "00";
				 }
				 else { 
					 g_packetStringPrev   = g_packetStringPrev + Integer.toHexString(packetStringChunk_temp);
				 }
				 
				 String binaryString = Integer.toBinaryString(packetStringChunk_temp);			// to binary representation
				 
				 // Left-pads to 8 bits, e.g. 5 gives "101", which becomes "00000101".
				 if(binaryString.length() < 8) {
					 int missingZeros = 8 - binaryString.length();
					 for(int j = 0; j < missingZeros; j++) {		// add missing zeros to format each byte as 8 bits
						 binaryString = "0" + binaryString;
					 }
				 }
				 
				 packetStringBin 	+= binaryString;
			}
			
			
			bundle.putInt("error_code", error_code);
	        bundle.putString("packet_string_hex", packetStringHex);
	        bundle.putString("packet_string_prev", g_packetStringPrev);
	        bundle.putString("packet_string_bin", packetStringBin);
	        bundle.putInt("packet_byte_cnt", packet_byte_cnt);
	        bundle.putInt("rest_byte_cnt", rest_byte_cnt);
	        bundle.putInt("received_bytes_num", g_receivedBytesNum);
	        
	        msg = mHandler.obtainMessage(MainActivity.MESSAGE_ERROR);		// error message
		}
		else {
			msg = mHandler.obtainMessage(MainActivity.RECEIVE_MESSAGE);			// received packet message
		}
		
		// The previous packet is kept only when the consistency check is on, since only that check
		// reads it.
		if(enablePacketConsistencyCheck == true) {
			for(int i = 0; i < 9; i++) {			// update the previous packet buffer
				packet_buffer_prev[i] = packet_buffer[i];
			}
		}
		
		msg.setData(bundle);
		// Out-of-sync packets are decoded but never posted, including error reports.
		if(enabled == true && outOfSync == false) { mHandler.sendMessage(msg); }
	}
	
	
	
	
	
	/***********************************************************************************************
	*  Send data to the remote device
	***********************************************************************************************/
	public void write(byte[] bytes) {
		
		char charData;
		String sarray = "";
		
		try { 
		
			// Only positive byte values become characters in the reported key string, e.g. {0x41,
			// 0x00} reports "A", though all bytes are written.
			for(int n = 0; n < bytes.length; n++) {
				
		    	Byte b = new Byte(bytes[n]);
		    	int i =  b.intValue();

		   	 	if (i > 0) {
		   		 	charData = (char) i;
		   		 	sarray = sarray.concat(Character.toString(charData));
		   	 	}
		    }
			
			mmOutStream.write(bytes);
			
			Message msg 	= mHandler.obtainMessage(MainActivity.SEND_MESSAGE);		// sent key message
			Bundle bundle   = new Bundle();
	        bundle.putString("send_key", sarray);
	        msg.setData(bundle);
			mHandler.sendMessage(msg);
		} 
		catch (IOException e) { e.printStackTrace(); }
	}
	
	
	
	
	
	/***********************************************************************************************
	*  Enable input stream
	***********************************************************************************************/
	public void enableRx() {
		// Any failure of reset is ignored.
		try { mmInStream.reset(); } catch (IOException e) { }
	}
	
	
	
	
	
	/***********************************************************************************************
	*  Disable input stream
	***********************************************************************************************/
	public void disableRx() {
	}
	
	
	
	
	
	/***********************************************************************************************
	*  Cancel connected thread
	***********************************************************************************************/
	public void cancel() {
		// Takes effect after the blocking read returns, when the loop condition is next checked;
		// run then closes the socket.
		enabled = false;					// thread initiated cancellation
	}
	
	
	
	
	
	/***********************************************************************************************
	*  Thread catching timeout between received bytes
	***********************************************************************************************/
	public class byteReceivedTimeoutThread1 extends Thread {
		
		/**
		 * Tick count that resetTimeout restores.
		 */
		private long timeout 			= 0;
		private boolean enabled 		= true;
		/**
		 * Remaining one-second ticks; it stays at zero after firing until resetTimeout is called.
		 */
		private long timeout_cnt 		= 0;
		/**
		 * Value of rec_packets_cnt when the countdown was armed or reset.
		 */
		private long prev_cnt 			= 0;
		
		
		public byteReceivedTimeoutThread1(long timeout_s, long packets_cnt) {
			this.timeout 	= timeout_s;
			this.timeout_cnt= timeout_s;
			this.prev_cnt 	= packets_cnt;
		}
		
		public void run() {
			
			try {
					while(true) {
						Thread.sleep(1000);
						
						if(enabled == false) { break; }
						
						if(timeout_cnt > 0) {
							 timeout_cnt--;
							 
							 // Fires once when the countdown reaches zero. Example: armed with 2
							 // ticks at count 7; two seconds later, if rec_packets_cnt is still 7,
							 // the partial packet is discarded.
							 if(0 == timeout_cnt && prev_cnt == rec_packets_cnt) {
								 
								if(enabled == true) {
									// Writes the reader thread's counters directly, dropping the
									// bytes of the incomplete packet.
									packet_byte_cnt 	= 0;
									rest_byte_cnt 		= 0;
								}
							 }
						}
					}
			} catch (Exception ex2) { }
			
			Thread.currentThread().interrupt();
		}
		
		public void stopTimer() {
			// Checked only after the next one-second sleep, so the thread may take up to a second
			// to exit without an interrupt.
			this.enabled = false;
		}
		
		public void resetTimeout(long packets_cnt) {
			// Restarts the full countdown and takes a new packet-count snapshot, so the window is
			// measured from the latest partial packet.
			this.timeout_cnt 	= timeout;
			this.prev_cnt 		= packets_cnt;
		}
	}
}
