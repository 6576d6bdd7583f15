/*
 * Encodes a bit-status reply as function code, byte count and packed bit bytes, or as the
 * exception reply when an exception code is set. The coil and discrete-input responses supply only
 * their function code.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.BitStatusList;
import com.eltalio.modbus.ModbusException;

public abstract class BitStatusResponse extends AbstractModbusMessage {
	private BitStatusList statuses;

	public BitStatusResponse(){}
	
	public BitStatusResponse(BitStatusList statuses){
		this.statuses = statuses;
	}
	
	synchronized public void setStatuses(BitStatusList statuses){
		this.statuses = statuses;
	}
	
	public BitStatusList getStatuses(){
		return statuses;
	}
	
	synchronized public byte[] toByteArray() throws ModbusException {
		// Checked first, so an exception reply needs no statuses.
		if(hasException())
			return getExceptionByteArray();

		if(statuses == null || statuses.getSize() == 0)
			throw new ModbusException(ModbusException.ILLEGAL_ARGUMENT);
		int sizeInByte = statuses.getSizeInByte();
		// Two header bytes precede the bits; the list's byte size also goes into byte 1.
		byte[] pdu = new byte[2 + sizeInByte];
		pdu[0] = (byte) getFunctionCode();
        pdu[1] = (byte) sizeInByte;
		statuses.putIntoByteArray(pdu, 2);
		return pdu;
			
	}
}
