/*
 * Plain data holder for a saved home: name, id, owner email, token and state flags. setPassword
 * keeps the plain password and its MD5 hash in step. Equality compares name, id and the enabled
 * flag.
 */
package com.evrinex.library.myhome;

import com.evrinex.library.util.HomeStylerUtils;

public class MyHomeItem {

	
	public String homeName;
	public String homeId;
	public String password;
	/** The hash of the password. */
	public String passwordHash;
	public boolean enabled;
	public String token;
	public boolean selected; 
	public String email;
	public String source = "_none_"; 
	public boolean hidden;
	public boolean synced = false;
	
	public MyHomeItem(String homeName, String email, String homeId, String token) {
		super();
		this.homeName = homeName;
		this.enabled = true;
		this.password = "";
		this.email = email;
		this.homeId = homeId;
		this.token = token;
	}
	
	/**
	 * Sets the password and calculates the hash string.
	 */
	public void setPassword(String password) {
		this.password = password;
		this.passwordHash = HomeStylerUtils.hashString("MD5", password);
	}

	@Override
	public boolean equals(Object o) {
		if(o == this)
			return true;
		if ((null == o) || (o.getClass() != this.getClass()))
			return false;
		MyHomeItem another = (MyHomeItem) o;
		// homeName and homeId must be non-null here and in hashCode, or these calls throw
		// NullPointerException; the constructor does not check them.
		if(homeName.equals(another.homeName) && homeId.equals(another.homeId) && enabled == another.enabled)
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		return homeName.hashCode() + homeId.hashCode();
	}
	
	
}
