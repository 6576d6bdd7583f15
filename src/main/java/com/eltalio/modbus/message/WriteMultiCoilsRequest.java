/*
 * Encodes a multi-coil write: function 0x0F, start address, coil count, byte count, then the bits
 * packed by the BitStatusList. The address and a count of 1 to 1968 coils are checked before
 * anything is written.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.BitStatusList;
import com.eltalio.modbus.Crc16;
import com.eltalio.modbus.ModbusException;

public class WriteMultiCoilsRequest extends ModbusRequest {
	protected BitStatusList statuses;

	public WriteMultiCoilsRequest(){}
	
	public WriteMultiCoilsRequest(int address, BitStatusList statuses){
		this.address = address;
		this.statuses = statuses;
	}
	
	public void setStatuses(BitStatusList statuses){
		this.statuses = statuses;
	}
	
	public BitStatusList getStatuses(){
		return statuses;
	}
	
	public int getFunctionCode() {
		return 0x0F;
	}

	public byte[] toByteArray() throws ModbusException {
		if(address < 0 || address > 0xFFFF ||
				statuses == null || statuses.getSize() == 0 || statuses.getSize() > 1968)
			throw new ModbusException(ModbusException.ILLEGAL_ARGUMENT);
		
		int sizeInByte = statuses.getSizeInByte();
		
		// Six header bytes precede the bits: function, two address bytes, two count bytes and the
		// byte count.
		byte[] pdu = new byte[6 + sizeInByte];
		// i is the write position; each field advances it, so the bits start at offset 6.
		int i = 0;
		pdu[i++] = (byte) getFunctionCode();
		Crc16.putShort(address, pdu, i);
		i += 2;
		Crc16.putShort(statuses.getSize(), pdu, i);	
		i += 2;
		pdu[i++] = (byte) sizeInByte;
		statuses.putIntoByteArray(pdu, i);
		return pdu;
	}

}
