/*
 * Login reply fields, the customer id and the category name, read through getters.
 */
package com.sydalor.data;

public class LoginJsonData {
	private String customerId;
	private String categoryName;

	public String getCustomerId() {
		return customerId;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
