package com.ixvotra;

/**
 * Holds one person record as public fields with no methods.
 */
class classPersonSyncFromWeb {
	public String Person;
	public String LastName;
	public String FirstName;
	public Integer Company;
	public String Position;
	public Integer CreationLocation;
}
