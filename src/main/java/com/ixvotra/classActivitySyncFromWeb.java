package com.ixvotra;

/**
 * Holds one activity record as public fields, including boxed Integer counts and flags that can be
 * null, and has no logic.
 */
class classActivitySyncFromWeb {
	public String Activity;
	public String ActivityName;
	public String ActivityDescription;
	public Integer RepetitionCount;
	public Integer MinGateCount;
	public Integer MaxGateCount;
	public Integer Enabled;
	public String Person;
	public Integer VisibleToAll;
	public String TimeStamp;
}
