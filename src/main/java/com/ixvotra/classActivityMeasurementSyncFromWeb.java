package com.ixvotra;

/**
 * Holds one activity measurement record as public fields: a boxed Float value and a boxed Integer
 * flag, both nullable, the rest strings, with no methods.
 */
class classActivityMeasurementSyncFromWeb {
	public String MeasurementAttemptTimeStamp;
	public String MeasurementAttemptId;
	public String ActivityMeasurement;
	public Float Content;
	public String ActivityDefinition;
	public String Event;
	public String Person;
	public String Athlete;
	public String GateCode;
	public String CreatedBy;
	public String ChangedTimeStamp;
	public String ChangedBy;
	public Integer Enabled;
	public String TimeStamp;
}
