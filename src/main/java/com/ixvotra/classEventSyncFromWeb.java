package com.ixvotra;

/**
 * Holds one event record as public String fields only and has no methods.
 */
class classEventSyncFromWeb {
	public String Event;
	public String EventName;
	public String EventDate;
	public String Place;
	public String Weather;
	public String Person;
	public String CreatedBy;
	public String ChangedTimeStamp;
	public String ChangedBy;
	public String TimeStamp;
}
