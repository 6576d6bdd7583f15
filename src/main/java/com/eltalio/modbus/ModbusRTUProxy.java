/*
 * Runs one Modbus RTU exchange at a time over a serial StreamConnection. execRequest connects,
 * drains stale input and sends the address, PDU and CRC. For a non-zero address it then reads and
 * checks the reply in two steps: first three bytes to learn the length, then the rest with the
 * CRC. interrupt bumps the shared request id and disconnects, so a waiting request fails as
 * INTERRUPTED.
 */
package com.eltalio.modbus;

import com.eltalio.modbus.message.AbstractModbusMessage;
import com.eltalio.modbus.message.ModbusRequest;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModbusRTUProxy extends ModbusProxy {
	private final static int HEADER_LENGTH = 1;
	
	private void cleanConnection(){
		byte[] tmp = new byte[64];
		try {
			while (proxyInStream.available() > 0) {
				proxyInStream.read(tmp);
			}
		} catch (Exception ex) {
		}
	}
	
	private void readData(byte[] byteArray, int off, int len, int timeout)
			throws ModbusException {
		InputStream is = proxyInStream;
		int readed = 0;
		long beginTime = System.currentTimeMillis();
		// -1 means no byte has arrived yet. From the first byte on, each 5 ms idle poll is
		// counted, so more than 10 in a row (about 55 ms of silence) ends the read, as does
		// passing the overall timeout since the call began.
		int waitCount = -1;
		try {
			while (readed < len) {
				if (is.available() > 0) {
					waitCount = 0;
					readed += is.read(byteArray, off + readed, len - readed);
				} else {
					long curTime = System.currentTimeMillis();
					if ((curTime - beginTime) > timeout || waitCount > 10) {
						throw new ModbusException(ModbusException.TRANS_TIMEOUT);
					}
					if (waitCount != -1) {
						waitCount++;
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException ignored) {
					}
				}
			}
		} catch (IOException ex) {
			throw new ModbusException(ModbusException.TRANS_ERROR);
		}
	}
	
	private AbstractModbusMessage recvResponse(int serverAddress, ModbusRequest req) 
			throws ModbusException, IOException {
		byte[] byteArray = new byte[260]; // frame buffer
		readData(byteArray, 0, 3, 5000); // read address, function code and first data byte
		DataInputStream dis = new DataInputStream(
			new ByteArrayInputStream(byteArray, 0, 3));
		
		int address = dis.read();
		if (address != serverAddress) {
			throw new ModbusException(ModbusException.INFO_NOT_MATCH);
		}
		int func = dis.read();
		if ((func & 0x7F) != req.getFunctionCode()) {
			throw new ModbusException(ModbusException.INFO_NOT_MATCH);
		}
		
		int length;
		// An exception reply carries one code byte, which is already read, so only the CRC
		// remains.
		if (func > 0x80) {
			length = 0;
		} else {
			switch (func) {
				case 1: 
				case 2: 
				case 3:
				case 4:
					length = dis.read();
					break;
				case 5:
				case 6:
				case 15:
				case 16:
					// These replies hold four data bytes after the function code; one is already
					// read, so three remain.
					length = 3;
					break;
				default:
					throw new ModbusException(ModbusException.UNSUPPORTED);
			}
		}
		// Example: function 3 returning two registers has byte count 4, so frameLength is 7, six
		// more bytes are read at index 3, and the CRC sits at indexes 7 and 8.
		int frameLength = length + 3;
		int crcLen = 2;
		readData(byteArray, 3, length + crcLen, 2000);
		byte[] crc = Crc16.crc16(byteArray, 0, frameLength);
		if (crc[0] != byteArray[frameLength]
				|| crc[1] != byteArray[frameLength + 1]) {
			throw new ModbusException(ModbusException.CHECK_FAILED);
		}
		return ModbusFrame.parseResponse(req, byteArray, HEADER_LENGTH, frameLength);
	}
	
	private void sendRequest(int serverAddress, ModbusRequest req) 
			throws ModbusException, IOException {
		byte[] byteArray = new byte[260];
		byteArray[0] = (byte)serverAddress;
		final byte[] data = req.toByteArray();
		int length = HEADER_LENGTH;
		System.arraycopy(data, 0, byteArray, length, data.length);
		length += data.length;
		final byte[] crc = Crc16.crc16(byteArray, 0, length);
		// The two CRC bytes follow the PDU, so the PDU plus the address and CRC must fit in the
		// 260-byte buffer.
		System.arraycopy(crc, 0, byteArray, length, 2);
		length += 2;
		proxyOutStream.write(byteArray, 0, length);
	}
	
	public void config(SerialConfig config) {
		if (config == null) {
			throw new IllegalArgumentException("config is null");
		}
		super.config(config);
	}

	public synchronized AbstractModbusMessage execRequest(int serverAddress, ModbusRequest req) 
			throws ModbusException {
		if (req == null) {
			throw new IllegalArgumentException("request is null");
		}
		if (serverAddress < 0 || serverAddress > 247) {
			throw new IllegalArgumentException("invalid dest address");
		}
		boolean connFailed = true;
		AbstractModbusMessage res = null;
		final int requestId = ++currentReqId; 
		try {
			connect();
			checkReqId(requestId);
			// Drops bytes left from earlier traffic so they are not parsed as this reply.
			cleanConnection();
			sendRequest(serverAddress, req);
			// address 0 is a broadcast, no response expected
			if (serverAddress != 0) {
				res = recvResponse(serverAddress, req);
			}
			connFailed = false;
			return res;
		} catch (Throwable ex) {
			// Checked first so that a failure caused by interrupt() is reported as INTERRUPTED
			// rather than as the I/O error it produced.
			checkReqId(requestId);
			if (ex instanceof IOException) {
				ex = new ModbusException(ModbusException.TRANS_ERROR);
			} else if (!(ex instanceof ModbusException)) {
				ex = new ModbusException(ex.getMessage());
			}
			throw (ModbusException) ex;
		} finally {
			// A failed exchange always closes the link, so the next request starts on a fresh
			// connection.
			if (connFailed || keepConnection == false) {
				disconnect();
			}
		}
	}

	public void interrupt() {
		currentReqId++;
		disconnect();
	}

	private void checkReqId(int requestId) throws ModbusException {
		if (requestId != currentReqId) {
			throw new ModbusException(ModbusException.INTERRUPTED);
		}
	}
}
