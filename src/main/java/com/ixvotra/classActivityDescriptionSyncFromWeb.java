package com.ixvotra;

/**
 * Holds one activity description record as public fields, with boxed Integers that can be null.
 */
class classActivityDescriptionSyncFromWeb {
	public String ActivityDescription;
	public String Activity;
	public String ActivityDescriptionTitle;
	public String ActivityDescriptionType;
	public String ActivityDescriptionContent;
	public Integer SortOrder;
	public Integer Enabled;
}
