/*
 * Drives ModbusTCPProxy against the device's plain TCP port and against scripted peers. The tests
 * cover the eight functions with rising transaction ids, keeping or dropping the link according to
 * setKeepConnection and config, interrupt ending a request that gets no answer, and the reason
 * codes for a cut-off reply, a mismatched transaction id and a refused connection.
 */
package com.eltalio.modbus;

import static org.junit.Assert.*;

import com.eltalio.modbus.message.ReadHoldingRegistersRequest;
import org.junit.Test;

public class ModbusTCPProxyTest {
	private static ModbusTCPProxy proxy(int port) {
		ModbusTCPProxy proxy = new ModbusTCPProxy();
		proxy.config(new TCPConfig("127.0.0.1", port));
		return proxy;
	}

	@Test
	public void performsTheEightFunctionsOnTheDevice() throws Exception {
		ModbusTCPProxy proxy = proxy(Device.ports()[0]);
		// A one-element array lets the lambda change the counter, so the requests carry
		// transaction ids 1, 2, 3 and on.
		int[] transactionId = {0};
		Device.performEightFunctions(req -> proxy.execRequest(++transactionId[0], 1, req));
	}

	@Test
	public void keepsTheLinkOnlyWhenAskedAndDropsItOnNewSettings() throws Exception {
		ModbusTCPProxy proxy = proxy(Device.ports()[0]);
		proxy.setKeepConnection(true);
		proxy.execRequest(1, 1, new ReadHoldingRegistersRequest(0, 1));
		// With keepConnection set, the link stays open after a request, and the second request
		// goes over it.
		assertTrue(proxy.isConnected());
		proxy.execRequest(2, 1, new ReadHoldingRegistersRequest(0, 1));
		// Configuring again, even with the same address, closes the open link.
		proxy.config(new TCPConfig("127.0.0.1", Device.ports()[0]));
		assertFalse(proxy.isConnected());
		proxy.setKeepConnection(false);
		proxy.execRequest(3, 1, new ReadHoldingRegistersRequest(0, 1));
		// Without keepConnection, the link is closed once each request ends.
		assertFalse(proxy.isConnected());
	}

	@Test
	public void interruptEndsARequestThatGetsNoAnswer() throws Exception {
		ModbusTCPProxy proxy = proxy(Device.peer(new byte[0]));
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException ignored) {
			}
			// Called from another thread while execRequest is blocked waiting for the silent
			// peer's reply.
			proxy.interrupt();
		}).start();
		assertEquals(ModbusException.INTERRUPTED,
				Device.code(req -> proxy.execRequest(1, 1, req), new ReadHoldingRegistersRequest(0, 1)));
	}

	@Test
	public void failsOnAReplyThatStopsHalfwayOrDoesNotMatch() throws Exception {
		ReadHoldingRegistersRequest req = new ReadHoldingRegistersRequest(0, 1);
		// Four bytes are fewer than the 7-byte MBAP header, and the peer keeps the link open, so
		// the read waits until the deadline ends it.
		ModbusTCPProxy halfway = proxy(Device.peer(new byte[] {0, 7, 0, 0}));
		assertEquals(ModbusException.TRANS_TIMEOUT, Device.code(r -> halfway.execRequest(7, 1, r), req));
		// transaction id 8 answered as 9
		ModbusTCPProxy other = proxy(Device.peer(new byte[] {0, 9, 0, 0, 0, 5, 1, 3, 2, 0, 1}));
		// The reply is transaction 9, protocol 0, length 5 (the unit id and a 4-byte PDU), unit 1,
		// then a valid one-register read, so only the id differs from the 8 that was sent.
		assertEquals(ModbusException.INFO_NOT_MATCH, Device.code(r -> other.execRequest(8, 1, r), req));
		// freePort closes its socket before returning, so nothing listens on that port and the
		// connection is refused.
		ModbusTCPProxy nobody = proxy(Device.freePort());
		assertEquals(ModbusException.CONNECT_ERROR, Device.code(r -> nobody.execRequest(1, 1, r), req));
	}
}
