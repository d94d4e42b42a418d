/*
 * Adds a typed, initially empty data list to the shared reply fields.
 */
package com.gardavel.phone.netcenter.entry;

import java.util.ArrayList;

public class BaseListACK<T> extends BaseInfo {

	public ArrayList<T> data = new ArrayList<T>();

}
