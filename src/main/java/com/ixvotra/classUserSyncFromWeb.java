package com.ixvotra;

/**
 * Holds one user record as public fields with no methods.
 */
class classUserSyncFromWeb {
	public Integer User;
	public String UserName;
	public Integer UserType;
	public String ValidFrom;
	public String ValidTo;
	public Integer Enabled;
	public String Person;
}
