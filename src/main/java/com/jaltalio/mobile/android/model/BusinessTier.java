package com.jaltalio.mobile.android.model;

/**
 * A contact (person or company) of the mFrame customer: the workers' and locations' business tiers.
 */
public class BusinessTier {
	private int businessTierId;
	private String firstName;
	private String lastName;
	private String companyName;
	private String companyNr;
	private String phone;
	private String fax;
	private String mobile;
	private String email;

	public BusinessTier(int businessTierId, String firstName, String lastName, String companyName,
			String companyNr, String phone, String fax, String mobile, String email) {
		this.businessTierId = businessTierId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.companyName = companyName;
		this.companyNr = companyNr;
		this.phone = phone;
		this.fax = fax;
		this.mobile = mobile;
		this.email = email;
	}

	/** The name as the app writes a person's name (first and last name), a form's technician for instance. */
	public String getFullName() {
		return this.firstName + " " + this.lastName;
	}

	/** The name with the last name first, to sort workers. */
	public String getFullNameInv() {
		return this.lastName + " " + this.firstName;
	}

	public int getBusinessTierId() {
		return businessTierId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyNr() {
		return companyNr;
	}

	public String getPhone() {
		return phone;
	}

	public String getFax() {
		return fax;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}
}
