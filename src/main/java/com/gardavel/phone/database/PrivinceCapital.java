/*
 * Plain holder for one capital-table row: its id, capitalName and carNo.
 */
package com.gardavel.phone.database;

public class PrivinceCapital {
	public int id;
	public String capitalName;
	public String carNo;
}
