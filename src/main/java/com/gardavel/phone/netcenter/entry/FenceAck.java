/*
 * Fence-list reply; data starts empty and retCode defaults to 0.
 */
package com.gardavel.phone.netcenter.entry;

import java.util.ArrayList;
import java.util.List;

public class FenceAck {

	public List<FenceInfo> data = new ArrayList<FenceInfo>();
	public String message;
	public int retCode;

}
