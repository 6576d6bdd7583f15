/*
 * Checks the wire form of the library's messages without any network. Each request and response
 * PDU is compared with a hand-written byte list. Out-of-range fields must make toByteArray throw
 * ILLEGAL_ARGUMENT, and inconsistent reply PDUs must make parseResponse throw INFO_NOT_MATCH.
 * Further tests fix the CRC byte order, the bit and byte order of BitStatusList and Register, the
 * connection names and setter checks of the configs, and the messages of the reason codes.
 */
package com.eltalio.modbus;

import static org.junit.Assert.*;

import com.eltalio.modbus.message.*;
import org.junit.Test;

public class EncodingTest {
	/**
	 * The cast keeps the low 8 bits, so expected bytes can be written as unsigned hex: 0xCD
	 * becomes the byte -51.
	 */
	private static byte[] bytes(int... values) {
		byte[] array = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			array[i] = (byte)values[i];
		}
		return array;
	}

	private static void assertPdu(ModbusMessage message, int... expected) throws ModbusException {
		assertArrayEquals(bytes(expected), message.toByteArray());
	}

	@Test
	public void requestsAndResponsesEncodeTheirPdus() throws Exception {
		// Bits 0 to 7 come from 0xCD, and bits 8 and 9 come from the low bits of 0x01.
		BitStatusList bits = BitStatusList.create(bytes(0xCD, 0x01), 10);
		Register[] regs = {new Register(0x000A), new Register(0x0102)};
		// Function code, then the address and the count, each high byte first: 0x13 becomes 00 13
		// and 0x25 becomes 00 25.
		assertPdu(new ReadCoilsRequest(0x13, 0x25), 0x01, 0x00, 0x13, 0x00, 0x25);
		assertPdu(new ReadInputRegistersRequest(0xFFFF, 125), 0x04, 0xFF, 0xFF, 0x00, 0x7D);
		// A coil set on is sent as FF 00 in the value field; off is 00 00, as the response below
		// shows.
		assertPdu(new WriteCoilRequest(0xAC, true), 0x05, 0x00, 0xAC, 0xFF, 0x00);
		assertPdu(new WriteRegisterRequest(1, new Register(3)), 0x06, 0x00, 0x01, 0x00, 0x03);
		// Count 00 0A for 10 bits, then the byte count (10 + 7) / 8 = 2, then the packed bits.
		assertPdu(new WriteMultiCoilsRequest(0x13, bits), 0x0F, 0x00, 0x13, 0x00, 0x0A, 0x02, 0xCD, 0x01);
		// Two registers give count 00 02 and byte count 04, then each register high byte first.
		assertPdu(new WriteMultiRegistersRequest(1, regs),
				0x10, 0x00, 0x01, 0x00, 0x02, 0x04, 0x00, 0x0A, 0x01, 0x02);

		ReadDiscreteInputsResponse inputs = new ReadDiscreteInputsResponse();
		inputs.setStatuses(bits);
		// A read response carries no address: function code, byte count, then the data.
		assertPdu(inputs, 0x02, 0x02, 0xCD, 0x01);
		ReadHoldingRegistersResponse holding = new ReadHoldingRegistersResponse();
		holding.setRegisters(regs);
		assertPdu(holding, 0x03, 0x04, 0x00, 0x0A, 0x01, 0x02);
		assertPdu(new WriteCoilResponse(0xAC, false), 0x05, 0x00, 0xAC, 0x00, 0x00);
		// Register(-1) keeps only its low 16 bits, FF FF.
		assertPdu(new WriteRegisterResponse(1, new Register(-1)), 0x06, 0x00, 0x01, 0xFF, 0xFF);
		assertPdu(new WriteMultiCoilsResponse(0x13, 10), 0x0F, 0x00, 0x13, 0x00, 0x0A);
		assertPdu(new WriteMultiRegistersResponse(1, 2), 0x10, 0x00, 0x01, 0x00, 0x02);

		// a response that holds an exception code encodes the two-byte exception form
		WriteMultiRegistersResponse error = new WriteMultiRegistersResponse();
		error.setExceptionCode(AbstractModbusMessage.EC_ILLEGAL_DATA_ADDRESS);
		// The function code 0x10 with the 0x80 error bit set gives 0x90, followed by the exception
		// code byte.
		assertPdu(error, 0x90, 0x02);
	}

	@Test
	public void fieldsOutOfRangeAreIllegalArguments() {
		// Each message breaks one range or lacks its data: a count too large or zero, an address
		// of 0x10000 or -1, a null register, or a read response with no data set.
		ModbusMessage[] illegal = {
			new ReadCoilsRequest(0, 2001), new ReadDiscreteInputsRequest(0, 0),
			new ReadHoldingRegistersRequest(0, 126), new ReadInputRegistersRequest(0x10000, 1),
			new WriteCoilRequest(-1, true), new WriteRegisterRequest(0, null),
			new WriteMultiCoilsRequest(0, new BitStatusList(1969)),
			new WriteMultiRegistersRequest(0, new Register[124]),
			new ReadCoilsResponse(), new ReadInputRegistersResponse(), new WriteCoilResponse(),
			new WriteRegisterResponse(0, null), new WriteMultiCoilsResponse(0, 1969),
			new WriteMultiRegistersResponse(0, 124),
		};
		for (ModbusMessage message : illegal) {
			try {
				// fail inside the try throws an AssertionError, which the catch below does not
				// take, so an encoding that succeeds fails the test.
				message.toByteArray();
				fail(message.getClass().getSimpleName() + " encoded");
			} catch (ModbusException e) {
				assertEquals(ModbusException.ILLEGAL_ARGUMENT, e.getReasonCode());
			}
		}
	}

	@Test
	public void repliesWhoseByteCountDisagreesDoNotMatch() throws Exception {
		// The first PDU has byte count 4 and four data bytes, but one register needs 1 * 2 = 2.
		// The second claims 2 bytes while end - offset - 2 = 3 - 0 - 2 = 1. The third claims 2
		// bytes, and (9 + 7) / 8 = 2 agrees, but only 1 byte follows, so the received-size check
		// rejects it.
		byte[][] pdus = {
			bytes(0x03, 0x04, 0x00, 0x01, 0x00, 0x02), // two registers for a request of one
			bytes(0x03, 0x02, 0x00), // byte count 2, one byte received
			bytes(0x01, 0x02, 0x01), // coils: one byte for a request of 9 bits
		};
		ReadRequest[] requests = {
			new ReadHoldingRegistersRequest(0, 1), new ReadHoldingRegistersRequest(0, 1),
			new ReadCoilsRequest(0, 9),
		};
		for (int i = 0; i < pdus.length; i++) {
			try {
				ModbusFrame.parseResponse(requests[i], pdus[i], 0, pdus[i].length);
				fail("pdu " + i + " parsed");
			} catch (ModbusException e) {
				assertEquals(ModbusException.INFO_NOT_MATCH, e.getReasonCode());
			}
		}
	}

	@Test
	public void crc16GoesLowByteFirst() {
		// The CRC covers 6 bytes from index 1, so the leading 0xFF must not count; the result
		// holds the low byte first.
		assertArrayEquals(bytes(0xC5, 0xCD), Crc16.crc16(bytes(0xFF, 0x01, 0x03, 0x00, 0x00, 0x00, 0x0A), 1, 6));
	}

	@Test
	public void dataTypesKeepTheirBitAndByteOrder() {
		BitStatusList bits = new BitStatusList(10);
		bits.setBitStatus(0, BitStatusList.BIT_ON);
		bits.setBitStatus(9, BitStatusList.BIT_ON);
		// Bit 0 is the lowest bit of the first byte (0x01), and bit 9 is bit 1 of the second byte
		// (0x02).
		assertArrayEquals(bytes(0x01, 0x02), bits.toByteArray());
		try {
			// The size, 10, bounds the index, not the 16 bits the two bytes hold.
			bits.getBitStatus(10);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
		try {
			BitStatusList.create(bytes(0x01, 0x02), 8); // size must fall in the last byte
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Only the low 16 bits of 0x12345 are kept, high byte first: 23 45.
		assertArrayEquals(bytes(0x23, 0x45), new Register(0x12345).toByteArray());
		// Five bytes make two registers; the odd trailing 0xEF is dropped.
		Register[] regs = Register.createRegisterArray(bytes(0x12, 0x34, 0xAB, 0xCD, 0xEF));
		assertEquals(2, regs.length);
		assertEquals(0xABCD, regs[1].toUnsignedShort());
	}

	@Test
	public void configsCheckTheirSettersAndNameTheConnection() {
		assertEquals("socket://localhost:502", new TCPConfig("localhost", 502).getConnectionName());
		assertEquals("ssl://localhost:802", new TCPConfig("localhost", 802, true).getConnectionName());
		SerialConfig serial = new SerialConfig();
		// A default SerialConfig names only the port and the baud rate; the other settings appear
		// after they are set.
		assertEquals("comm:COM1;baudrate=115200", serial.getConnectionName());
		serial.setPort(SerialConfig.PORT_COM6);
		serial.setBaudRate(SerialConfig.BAUDRATE_9600);
		serial.setDataBits(SerialConfig.DATABITS_7);
		serial.setStopBits(SerialConfig.STOPBITS_2);
		serial.setParity(SerialConfig.PARITY_ODD);
		assertEquals("comm:COM6;baudrate=9600;bitsperchar=7;stopbits=2;parity=odd", serial.getConnectionName());
		// One bad value per entry: an empty host, port 65536, port 7, a negative baud rate, 8 data
		// bits, 0 stop bits and parity 3.
		Runnable[] illegal = {
			() -> new TCPConfig("", 502), () -> new TCPConfig("localhost", 65536),
			() -> serial.setPort(7), () -> serial.setBaudRate(-1), () -> serial.setDataBits(8),
			() -> serial.setStopBits(0), () -> serial.setParity(3),
		};
		for (Runnable setter : illegal) {
			try {
				setter.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void exceptionsDescribeTheirReasonCodes() {
		assertEquals("incorrect checksum", new ModbusException(ModbusException.CHECK_FAILED).getMessage());
		assertEquals("data transmit timeout", new ModbusException(ModbusException.TRANS_TIMEOUT).getMessage());
		ModbusException given = new ModbusException("device gone");
		// A message given as a string carries reason ERROR_UNKNOWN, and the no-argument form has
		// no message.
		assertEquals(ModbusException.ERROR_UNKNOWN, given.getReasonCode());
		assertEquals("device gone", given.getMessage());
		assertNull(new ModbusException().getMessage());
	}
}
