/*
 * Holds a city's id, name, code and offer. Two entries are equal when their cityName values are
 * equal, whatever their other fields hold.
 */
package com.gardavel.phone.listviewpinned;

public class ZCCityCode
{
	public int id;
	public String cityName;
	public String cityCode;
	public String offer;

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		if (this == o)
		{
			return true;
		}
		else
		{
			if (o instanceof ZCCityCode)
			{
				ZCCityCode other = (ZCCityCode) o;
				return (this.cityName.equals(other.cityName));
			}
			return false;
		}
	}
}
