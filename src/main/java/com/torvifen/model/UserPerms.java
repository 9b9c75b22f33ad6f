/*
 * Holds one permission type string and can be serialized; toString prints the value, with null
 * shown as the text null.
 */
package com.torvifen.model;

import java.io.Serializable;

public class UserPerms implements Serializable {
	private String userPermsType;

	public String getUserPermsType() {
		return userPermsType;
	}

	public void setUserPermsType(String userPermsType) {
		this.userPermsType = userPermsType;
	}

	@Override
	public String toString() {
		return "UserPerms [userPermsType=" + userPermsType + "]";
	}
	
	
}
