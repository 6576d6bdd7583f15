/*
 * Encodes the five-byte request shared by the four read types: function code, start address in
 * bytes 1–2 and count in bytes 3–4. Each subclass's isValidRequest sets the allowed ranges.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.Crc16;
import com.eltalio.modbus.ModbusException;

public abstract class ReadRequest extends ModbusRequest {
	/**
	 * -1 until set, so every subclass's check rejects a request whose count was never given.
	 */
	protected int count = -1;
	
	public ReadRequest(){}
	
	public ReadRequest(int address, int count){
		this.address = address;
		this.count = count;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	
	public int getCount() {
		return count;
	}
	
	protected abstract boolean isValidRequest();
	
	public byte[] toByteArray() throws ModbusException {
		if(!isValidRequest())
			throw new ModbusException(ModbusException.ILLEGAL_ARGUMENT);
		
		byte[] pdu = new byte[5];
        pdu[0] = (byte) getFunctionCode();
        Crc16.putShort(address, pdu, 1);
        Crc16.putShort(count, pdu, 3);
        return pdu;
	}
}
