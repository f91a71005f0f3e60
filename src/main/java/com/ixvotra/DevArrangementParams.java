/*
 * Holds a named arrangement parsed from a semicolon-separated string, where the leading segments
 * are gates and the last segment is the active device. Instances sort case-insensitively by name.
 */
package com.ixvotra;

public class DevArrangementParams implements Comparable<DevArrangementParams> {

	private String arrName = "";
	private String arrId = "";
	private int numOfGates = 2;
	private String[] arrangementTable = new String[20];

	public DevArrangementParams(String name, String id, String devArr) {
		arrName = name;
		arrId = id;

		// For "g1;g2;dev", numOfGates becomes 3, getNumOfGates returns 2 and getActiveDevice
		// returns "dev". More than 20 segments throws ArrayIndexOutOfBoundsException.
		String[] substr = devArr.split(";");
		
		numOfGates = substr.length;
		
		for(int i=0;i<numOfGates;i++) {
			arrangementTable[i] = substr[i];
		}
	}

	public String getName() {
		return arrName;
	}

	public String getId() {
		return arrId;
	}

	public String[] getArrTable() {
		return arrangementTable;
	}

	public int getNumOfGates() {
		if (numOfGates >= 1) return numOfGates - 1;  // minus 1 because the last record holds the active device
		else return 0;
	}
	
	public String getActiveDevice() {
		return arrangementTable[numOfGates - 1];
	}
	
	@Override
	public int compareTo(DevArrangementParams other) {
		if (this.arrName == null) {
			throw new IllegalArgumentException();
		}
		return this.arrName.toLowerCase().compareTo(other.getName().toLowerCase());
	}
}
