/*
 * Single no-argument callback for reporting a UDP error.
 */
package com.gardavel.udp;

public interface UdpErrorListener {

	void error();
}
