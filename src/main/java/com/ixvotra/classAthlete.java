package com.ixvotra;

/**
 * Holds one athlete record as public String fields, including the flag-like ones such as Enabled
 * and VisibleToAll, with no methods.
 */
class classAthlete {

	public String Athlete;
	public String AthleteNameOld;
	public String FirstName;
	public String LastName;
	public String DateOfBirth;
	public String Company;
	public String VisibleToAll;
	public String Enabled;
	public String CreatedBy;
	public String ChangedTimeStamp;
	public String ChangedBy;
	public String CreationLocation;
	public String TimeStamp;
}
