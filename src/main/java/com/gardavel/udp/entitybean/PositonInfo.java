/*
 * Plain holder for one point's coordinates, name and address in position messages.
 */
package com.gardavel.udp.entitybean;

public class PositonInfo {

	public double lat;
	public double lng;
	public String name;
	public String address;
}
