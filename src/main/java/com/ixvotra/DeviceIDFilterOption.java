/*
 * Mutable pair of a device id and a time value. Ordering compares ids case-insensitively and
 * ignores the time, and a null own id throws IllegalArgumentException.
 */
package com.ixvotra;

public class DeviceIDFilterOption implements Comparable<DeviceIDFilterOption> {
	
	private String id;
	private long time;
	
	public DeviceIDFilterOption(String id, long time) {
		this.id = id;
		this.time = time;
	}
	
	public String getID(){
		return id;
	}
	
	public long getTime() {
		return this.time;
	}
	
	public void setID(String id){
		this.id = id;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	@Override
	public int compareTo(DeviceIDFilterOption other) {
		if (this.id == null) {
			throw new IllegalArgumentException();
		}
		return this.id.toLowerCase().compareTo(other.getID().toLowerCase());
	}
}
