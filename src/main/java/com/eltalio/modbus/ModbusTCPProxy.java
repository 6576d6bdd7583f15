/*
 * Runs one Modbus TCP exchange at a time over a socket or SSL StreamConnection. execRequest builds
 * a frame with the given transaction and unit ids, writes the MBAP header and PDU, and then reads
 * the 7-byte header plus two PDU bytes. It uses the header's length field to read the rest. Each
 * blocking read is guarded by a DisconnectTimerTask that is rescheduled for every read. When
 * hasTimeout is set, the read's IOException is reported as TRANS_TIMEOUT instead of TRANS_ERROR.
 * interrupt uses the shared request id and disconnect as in the RTU proxy.
 */
package com.eltalio.modbus;

import com.eltalio.modbus.message.AbstractModbusMessage;
import com.eltalio.modbus.message.ModbusRequest;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ModbusTCPProxy extends ModbusProxy {
	private final static int HEADER_LENGTH = 7;
	
	/**
	 * In milliseconds, TIMEOUT_FIRST bounds the wait for the first bytes of a reply and
	 * TIMEOUT_GAP bounds each later read.
	 */
	private static final int TIMEOUT_FIRST = 20000;
	private static final int TIMEOUT_GAP = 5000;
	
	private Timer timer;
	private TimerTask task;
	private boolean hasTimeout;
	
	private void startTimer() {
        timer = new Timer();
        hasTimeout = false;
    }
	
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
        }
	}
	
	private void setReadTimeout(int timeout) {
		// The previous read's task is cancelled so that only one pending task guards the current
		// read.
		if (task != null) {
    		task.cancel();
    	}
    	if (timeout > 0) {
    		task = new DisconnectTimerTask(this);
            timer.schedule(task, timeout);
    	}
	}
	
	private void readData(byte[] byteArray, int off, int len, int timeout) 
			throws ModbusException {
		InputStream is = proxyInStream;
		int readed = 0;
		try {
			startTimer();
			while (readed < len) {
				if (readed == 0) {
					setReadTimeout(timeout);
				} else {
					setReadTimeout(TIMEOUT_GAP);
				}
				int count = is.read(byteArray, off + readed, len - readed);
				// End of stream means the peer closed the link in the middle of a frame.
				if (count == -1) {
					throw new ModbusException(ModbusException.TRANS_ERROR);
				}
				readed += count;
			}
		} catch (IOException ex) {
			if (hasTimeout) {
				throw new ModbusException(ModbusException.TRANS_TIMEOUT);
			} else {
				throw new ModbusException(ModbusException.TRANS_ERROR);
			}
		} finally {
			// Cancelling the Timer also drops any pending task, so it cannot fire after this read
			// returns.
			stopTimer();
		}
	}

	private AbstractModbusMessage recvResponse(ModbusFrame request, ModbusRequest req) 
			throws ModbusException, IOException {
		byte[] byteArray = new byte[260]; // max frame size
		
		readData(byteArray, 0, HEADER_LENGTH + 2, TIMEOUT_FIRST);
		DataInputStream dis = new DataInputStream(
			new ByteArrayInputStream(byteArray, 0, HEADER_LENGTH + 2));
		int transactionId = dis.readUnsignedShort();
		int protocolId = dis.readUnsignedShort();
		int length = dis.readUnsignedShort();
		int unitId = dis.readUnsignedByte();
		if (transactionId != request.transactionId
				|| protocolId != 0
				|| unitId != request.unitId) {
			throw new ModbusException(ModbusException.INFO_NOT_MATCH);
		}
		int func = dis.read();
		if ((func & 0x7F) != req.getFunctionCode()) {
			throw new ModbusException(ModbusException.INFO_NOT_MATCH);
		}
		int dataLength;
		if (func > 0x80) {
			dataLength = 0;
		} else {
			// length counts the unit id and the PDU, and three of those bytes (unit id, function
			// code, first data byte) are already read. Example: two holding registers give length
			// 7 (1+1+1+4), so dataLength is 4 and the frame ends at index 13.
			dataLength = length - 3;
		}
		// Keeps the remaining bytes within the 260-byte buffer, which allows at most 251 after the
		// first 9.
		if (dataLength < 0 || dataLength > byteArray.length - (HEADER_LENGTH + 2)) {
			throw new ModbusException(ModbusException.INFO_NOT_MATCH);
		}
		readData(byteArray, HEADER_LENGTH + 2, dataLength, TIMEOUT_GAP);
		return ModbusFrame.parseResponse(req, byteArray, HEADER_LENGTH, 
				HEADER_LENGTH + 2 + dataLength);
	}
	
	private void sendRequest(ModbusFrame request, ModbusRequest req) 
			throws ModbusException, IOException {
		byte[] byteArray = new byte[260];
		final byte[] data = req.toByteArray();
		int length = HEADER_LENGTH;
		System.arraycopy(data, 0, byteArray, length, data.length);
		length += data.length;
		// The header's length field counts the unit id plus the PDU, so it is set before the
		// header is written.
		request.length = data.length + 1;
		request.writeMbapHeader(byteArray, 0);
		proxyOutStream.write(byteArray, 0, length);
	}


	public void config(TCPConfig config) {
		if (config == null) {
			throw new IllegalArgumentException("config is null");
		}
		super.config(config);
	}

	public synchronized AbstractModbusMessage execRequest(int transactionId, int unitId, ModbusRequest req) 
			throws ModbusException {
		if (req == null) {
			throw new IllegalArgumentException("request is null");
		}
		boolean connFailed = true;
		AbstractModbusMessage res = null;
		final int requestId = ++currentReqId; 
		try {
			connect();
			checkReqId(requestId);
			ModbusFrame request = new ModbusFrame(this);
			// Masked to fit the 16-bit transaction id and the 8-bit unit id that are compared
			// against the reply.
			request.transactionId = transactionId & 0xFFFF;
			request.unitId = unitId & 0xFF;
			sendRequest(request, req);
			res = recvResponse(request, req);
			connFailed = false;
			return res;
		} catch (Throwable ex) {
			checkReqId(requestId);
			if (ex instanceof IOException) {
				ex = new ModbusException(ModbusException.TRANS_ERROR);
			} else if (!(ex instanceof ModbusException)) {
				ex = new ModbusException(ex.getMessage());
			}
			throw (ModbusException) ex;
		} finally {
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

	// lets the read timeout task flag that a timeout occurred
	static void setHasTimeout(ModbusTCPProxy proxy, boolean hasTimeout) {
		proxy.hasTimeout = hasTimeout;
	}
}
