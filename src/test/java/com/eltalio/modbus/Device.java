package com.eltalio.modbus;

import static org.junit.Assert.*;

import com.eltalio.modbus.message.*;
import device.ModbusDevice;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Test helpers: the device stand-in on free loopback ports, a scripted peer, the eight functions. */
class Device {
	/**
	 * Lets the shared checks run on either proxy: the TCP tests wrap execRequest with a
	 * transaction id and unit, and the RTU tests wrap it with a unit only.
	 */
	interface Exchange {
		AbstractModbusMessage exec(ModbusRequest req) throws ModbusException;
	}

	/**
	 * Stays null until the first ports() call; ports() is synchronized so that test classes
	 * calling it together start the device only once.
	 */
	private static int[] ports;

	/** Starts the device stand-in once; returns its TCP port and its RTU-over-TCP port. */
	static synchronized int[] ports() throws Exception {
		if (ports == null) {
			// Each freePort call binds port 0, reads the port the system assigned, and closes the
			// socket again before the device binds that port.
			ports = new int[] {freePort(), freePort()};
			ModbusDevice.start(ports[0], ports[1]);
		}
		return ports;
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A peer on a loopback port that answers the first request with reply, then stays silent. */
	static int peer(byte[] reply) throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// The ServerSocket is a resource of the same try, so it closes after the first accept
			// and the peer serves one connection only.
			try (ServerSocket s = server; Socket c = s.accept()) {
				InputStream in = c.getInputStream();
				// A single read of up to 260 bytes takes the request without parsing it, so the
				// reply is sent whatever was asked; an empty reply sends nothing.
				in.read(new byte[260]);
				c.getOutputStream().write(reply);
				// Reads until the client closes, keeping the socket open, so a short or empty
				// reply leaves the client waiting for more bytes instead of meeting a closed link.
				while (in.read() != -1) {
				}
			} catch (Exception ignored) {
			}
		});
		// Daemon, so a peer still blocked in a read does not keep the JVM alive after the tests
		// finish.
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	static int code(Exchange ex, ModbusRequest req) {
		try {
			ex.exec(req);
			// fail throws an AssertionError, which this catch does not take; the return exists
			// only for the compiler.
			fail("no ModbusException");
			return 0;
		} catch (ModbusException e) {
			return e.getReasonCode();
		}
	}

	/** The eight functions against the device's image, and an exception reply. */
	static void performEightFunctions(Exchange ex) throws Exception {
		BitStatusList coils = ((ReadCoilsResponse)ex.exec(new ReadCoilsRequest(0, 10))).getStatuses();
		BitStatusList inputs = ((ReadDiscreteInputsResponse)ex.exec(
				new ReadDiscreteInputsRequest(0, 10))).getStatuses();
		assertEquals(10, coils.getSize());
		for (int i = 0; i < 10; i++) {
			assertEquals(i % 3 == 0, coils.getBitStatus(i));
			assertEquals(i % 2 == 0, inputs.getBitStatus(i));
		}
		// Holding registers hold 100 + i and input registers 200 + i, so reading inputs from
		// address 2 gives 202 and 203.
		assertRegisters(ex.exec(new ReadHoldingRegistersRequest(0, 3)), 100, 101, 102);
		assertRegisters(ex.exec(new ReadInputRegistersRequest(2, 2)), 202, 203);

		WriteCoilResponse coil = (WriteCoilResponse)ex.exec(new WriteCoilRequest(13, true));
		assertEquals(13, coil.getAddress());
		assertTrue(coil.getBitStatus());
		WriteRegisterResponse reg = (WriteRegisterResponse)ex.exec(
				new WriteRegisterRequest(4, new Register(0xBEEF)));
		assertEquals(0xBEEF, reg.getRegister().toUnsignedShort());
		// Bit 0 off and bit 1 on, written from address 14, turns coil 14 off and coil 15 on.
		BitStatusList bits = new BitStatusList(2);
		bits.setBitStatus(1, true);
		assertEquals(2, ((WriteMultiCoilsResponse)ex.exec(new WriteMultiCoilsRequest(14, bits))).getCount());
		WriteMultiRegistersResponse regs = (WriteMultiRegistersResponse)ex.exec(
				new WriteMultiRegistersRequest(5, new Register[] {new Register(7), new Register(8)}));
		assertEquals(5, regs.getAddress());
		assertEquals(2, regs.getCount());

		BitStatusList written = ((ReadCoilsResponse)ex.exec(new ReadCoilsRequest(12, 4))).getStatuses();
		// Coils 12 to 15 come back as on, on, off, on, with the first coil in the lowest bit: 1 +
		// 2 + 8 = 0x0B.
		assertEquals(0x0B, written.toByteArray()[0]); // coil 12 on already, 13 and 15 written on
		assertRegisters(ex.exec(new ReadHoldingRegistersRequest(4, 3)), 0xBEEF, 7, 8);

		AbstractModbusMessage error = ex.exec(new ReadHoldingRegistersRequest(100, 1));
		assertTrue(error instanceof ReadHoldingRegistersResponse);
		assertTrue(error.hasException());
		assertEquals(AbstractModbusMessage.EC_ILLEGAL_DATA_ADDRESS, error.getExceptionCode());
	}

	private static void assertRegisters(AbstractModbusMessage res, int... values) {
		Register[] regs = ((RegisterResponse)res).getRegisters();
		assertEquals(values.length, regs.length);
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], regs[i].toUnsignedShort());
		}
	}
}
