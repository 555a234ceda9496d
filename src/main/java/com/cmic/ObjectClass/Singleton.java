/*
 * One instance, created when the class loads, whose public fields any caller reads and writes
 * directly with no locking.
 */
package com.cmic.ObjectClass;

import java.util.ArrayList;

/* Selection shared between the screens. */
public class Singleton
{
	private static final Singleton instance = new Singleton();

	public ArrayList<Partners> partnersList;
	public Partners selectedNewPartner;
	public Project selectedProjectObject;

	public static Singleton getInstance()
	{
		return instance;
	}
}
