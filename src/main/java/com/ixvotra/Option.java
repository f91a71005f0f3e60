package com.ixvotra;

/**
 * One row of the FileChooser list: a file or folder name, its description ("Folder",
 * "File Size: ..." or "Parent Directory") and its full path. Ordering ignores case.
 */
public class Option implements Comparable<Option> {
	private String name;
	private String data;
	private String path;

	public Option(String n, String d, String p) {
		name = n;
		data = d;
		path = p;
	}
	public String getName() {
		return name;
	}
	public String getData() {
		return data;
	}
	public String getPath() {
		return path;
	}
	/**
	 * Both names are lower-cased first, so "b" and "B" compare equal. A null name on either side
	 * throws NullPointerException.
	 */
	public int compareTo(Option o) {
		return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
	}
}
