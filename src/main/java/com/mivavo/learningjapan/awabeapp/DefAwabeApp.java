package com.mivavo.learningjapan.awabeapp;

import java.util.ArrayList;

public class DefAwabeApp {
	/**
	 * The maker's other apps, read once and shared by every screen.
	 */
	public static ArrayList<AppEntry> appList;
}
