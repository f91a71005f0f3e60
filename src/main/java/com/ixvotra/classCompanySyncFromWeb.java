package com.ixvotra;

/**
 * Holds one company record as public fields, with its limits kept as nullable Integers.
 */
class classCompanySyncFromWeb {
	public Integer Company;
	public String CompanyName;
	public String CompanyAddress;
	public String CompanyPhone;
	public String CompanyEmail;
	public String CompanyLogo;
	public Integer LimitPersons;
	public Integer LimitAthletes;
	public Integer LimitGroups;
}
