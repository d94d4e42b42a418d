/*
 * Callback through which NetworkCenter.closeConnection reports the code for a closed TCP link.
 */
package com.torteren.datacenter.aidl;

/**
 * Told when the TCP link closes: 251 (0xFB) for a logout or a deliberate close, 252 (0xFC) for a
 * relogin, any other code for a fault.
 */
public interface IErrorRespone
{
	void onErrorRespone(int errDeal);
}
