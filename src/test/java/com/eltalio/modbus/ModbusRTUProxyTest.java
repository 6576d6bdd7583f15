package com.eltalio.modbus;

import static org.junit.Assert.*;

import com.eltalio.modbus.message.ReadHoldingRegistersRequest;
import com.eltalio.modbus.message.RegisterResponse;
import com.eltalio.modbus.message.WriteRegisterRequest;
import org.junit.Test;

public class ModbusRTUProxyTest {
	/** A proxy on serial port COM2, whose line the setting leads to a loopback port. */
	private static ModbusRTUProxy proxy(int port) {
		System.setProperty("comm.COM2", "127.0.0.1:" + port);
		SerialConfig config = new SerialConfig();
		config.setPort(SerialConfig.PORT_COM2);
		ModbusRTUProxy proxy = new ModbusRTUProxy();
		proxy.config(config);
		return proxy;
	}

	/** An RTU frame: the bytes, then their CRC. */
	private static byte[] frame(int... bytes) {
		byte[] frame = new byte[bytes.length + 2];
		for (int i = 0; i < bytes.length; i++) {
			frame[i] = (byte)bytes[i];
		}
		// The CRC of the data bytes is appended low byte first, in the order crc16 returns it.
		System.arraycopy(Crc16.crc16(frame, 0, bytes.length), 0, frame, bytes.length, 2);
		return frame;
	}

	@Test
	public void performsTheEightFunctionsOnTheDevice() throws Exception {
		ModbusRTUProxy proxy = proxy(Device.ports()[1]);
		Device.performEightFunctions(req -> proxy.execRequest(1, req));
	}

	@Test
	public void sendsABroadcastWithoutWaitingForAReply() throws Exception {
		ModbusRTUProxy proxy = proxy(Device.ports()[1]);
		assertNull(proxy.execRequest(0, new WriteRegisterRequest(7, new Register(0x0707))));
		Thread.sleep(200);
		ReadHoldingRegistersRequest read = new ReadHoldingRegistersRequest(7, 1);
		assertEquals(0x0707, ((RegisterResponse)proxy.execRequest(1, read))
				.getRegisters()[0].toUnsignedShort());
	}

	@Test
	public void failsOnABadReplyOrNone() throws Exception {
		ReadHoldingRegistersRequest req = new ReadHoldingRegistersRequest(0, 1);
		// Unit 1, function 3, byte count 2 and register 0x0001. Index 5 is the first CRC byte, and
		// flipping one of its bits gives CHECK_FAILED.
		byte[] badCrc = frame(1, 3, 2, 0, 1);
		badCrc[5] ^= 1;
		ModbusRTUProxy corrupt = proxy(Device.peer(badCrc));
		assertEquals(ModbusException.CHECK_FAILED, Device.code(r -> corrupt.execRequest(1, r), req));
		// The same reply coming from unit 2, for a request to unit 1, does not match.
		ModbusRTUProxy other = proxy(Device.peer(frame(2, 3, 2, 0, 1)));
		assertEquals(ModbusException.INFO_NOT_MATCH, Device.code(r -> other.execRequest(1, r), req));
		ModbusRTUProxy silent = proxy(Device.peer(new byte[0]));
		// An empty reply leaves the peer silent until the proxy gives up waiting.
		assertEquals(ModbusException.TRANS_TIMEOUT, Device.code(r -> silent.execRequest(1, r), req));
	}
}
