/*
 * Holds the exception code shared by all message types and builds the two-byte exception reply
 * that response subclasses return from toByteArray instead of their normal encoding. Subclasses
 * supply the function code and the normal encoding.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.ModbusException;

public abstract class AbstractModbusMessage implements ModbusMessage {
	public static final int EC_NONE = 0;
	
	public static final int EC_ILLEGAL_FUNCTION = 0x01;
	
	public static final int EC_ILLEGAL_DATA_ADDRESS = 0x02;
	
	public static final int EC_ILLEGAL_DATA_VALUE = 0x03;
	
	public static final int EC_SLAVE_OR_SERVER_FAILURE = 0x04;
	
	public static final int EC_ACKNOWLEDGE = 0x05;
	
	public static final int EC_SLAVE_OR_SERVER_BUSY = 0x06;
	
	public static final int EC_MEMORY_PARITY_ERROR = 0x08;
	
	public static final int EC_GATEWAY_PATH_UNAVAILABLE = 0x0A;
	
	public static final int EC_GATEWAY_TARGET_RESPOND_FAILURE = 0x0B;
	
	/**
	 * Starts at EC_NONE, so hasException is false until setExceptionCode stores any nonzero value,
	 * listed or not.
	 */
	private int exceptionCode = EC_NONE;
	
	public boolean hasException(){
		if(exceptionCode != EC_NONE)
			return true;
		return false;
	}
	
	public void setExceptionCode(int ec){
		exceptionCode = ec;
	}
	
	public int getExceptionCode(){
		return exceptionCode;
	}
	
	public byte[] getExceptionByteArray(){
		byte[] errorArray = new byte[2];
		// Setting the high bit marks an exception reply: function 0x03 with
		// EC_ILLEGAL_DATA_ADDRESS gives {0x83, 0x02}.
		errorArray[0] = (byte) (getFunctionCode() | 0x80);
		errorArray[1] = (byte) getExceptionCode();
		return errorArray;
	}
	
	public abstract byte[] toByteArray() throws ModbusException;
	public abstract int getFunctionCode();
}
