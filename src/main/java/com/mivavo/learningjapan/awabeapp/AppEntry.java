/*
 * Serializable holder for one app's package name, display name and description, read from an
 * intent extra by the promotion screen. Every field starts as an empty string rather than null.
 */
package com.mivavo.learningjapan.awabeapp;

import java.io.Serializable;

/**
 * One of the maker's other apps.
 */
public class AppEntry implements Serializable {
	/**
	 * Fixed at 1 so that serialized copies stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String strpackage = "";
	private String name = "";
	private String description = "";

	public String getStrpackage() {
		return strpackage;
	}

	public void setStrpackage(String strpackage) {
		this.strpackage = strpackage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
