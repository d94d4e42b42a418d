/*
 * Checks that parseMessage returns null for a frame built by makdMessage once a check byte is
 * altered or the length is cut short.
 */
package com.gardavel.udp;

import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class UdpCmdFactoryTest
{
	private final byte[] data = "[{\"cmd\":1,\"data\":\"你好\"}]".getBytes(StandardCharsets.UTF_8);
	private final byte[] frame = UdpCmdFactory.makdMessage((byte) 1, 7, new byte[16], data);

	@Test
	public void dropsAFrameWithABadCheckByte()
	{
		byte[] head = frame.clone();
		// One bit is flipped at byte 19 and at byte 28 plus the payload length; either change must
		// make parsing fail.
		head[19] ^= 1;
		assertNull(UdpCmdFactory.parseMessage(head, head.length));
		byte[] body = frame.clone();
		body[28 + data.length] ^= 1;
		assertNull(UdpCmdFactory.parseMessage(body, body.length));
	}

	@Test
	public void dropsAShortFrame()
	{
		assertNull(UdpCmdFactory.parseMessage(frame, frame.length - 1));
		assertNull(UdpCmdFactory.parseMessage(Arrays.copyOf(frame, 20), 20));
	}
}
