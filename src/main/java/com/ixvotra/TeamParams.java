/*
 * Holds a group's name and id as plain mutable strings, both replaced by whatever the constructor
 * receives.
 */
package com.ixvotra;

public class TeamParams {
	private String groupName = "";
	private String groupId = "";
	
	public TeamParams(String name, String id) {
		this.groupName = name;
		this.groupId = id;
	}
	
	public String getName() {
		return groupName;
	}
	public String getId() {
		return groupId;
	}
	public void setName(String name) {
		this.groupName = name;
	}
	public void setId(String id) {
		this.groupId = id;
	}
}
