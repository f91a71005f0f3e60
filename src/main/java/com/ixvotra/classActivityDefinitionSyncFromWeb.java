package com.ixvotra;

/**
 * Holds one activity definition record as public fields and has no methods.
 */
class classActivityDefinitionSyncFromWeb {
	public String ActivityDefinition;
	public String Activity;
	public String ActivityDefinitionName;
	public String Unit;
	public Integer SortOrder;
	public Integer Precision;
	public Integer Enabled;
}
