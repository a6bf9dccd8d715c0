/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): the account given to TIMManager.login.
 * Only the identifier matters to the in-process stand-in.
 */
package com.tencent;

public class TIMUser {

	private String accountType = "";
	private String appIdAt3rd = "";
	private String identifier = "";

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setAppIdAt3rd(String appIdAt3rd) {
		this.appIdAt3rd = appIdAt3rd;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
