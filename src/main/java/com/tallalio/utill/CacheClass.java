/*
 * Mutable holder for one String, which stays null until it is set.
 */
package com.tallalio.utill;

public class CacheClass
{
	private String saveString;

	public String getSaveString() {
		return saveString;
	}

	public void setSaveString(String saveString) {
		this.saveString = saveString;
	}
}
