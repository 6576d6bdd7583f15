/*
 * Reply to a multi-coil write, echoing start address and coil count in five bytes under function
 * 0x0F, or returning the exception reply when an exception code is set.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.Crc16;
import com.eltalio.modbus.ModbusException;

public class WriteMultiCoilsResponse extends ModbusResponse {
	/**
	 * -1 until set, which toByteArray rejects; the accepted range of 1 to 1968 matches
	 * WriteMultiCoilsRequest.
	 */
	protected int count = -1;
	
	public WriteMultiCoilsResponse(){}
	
	public WriteMultiCoilsResponse(int address, int count){
		this.address = address;
		this.count = count;
	}
	
	public void setCount(int value){
		count = value;
	}
	
	public int getCount(){
		return count;
	}
	
	public int getFunctionCode() {
		return 0x0F;
	}

	public byte[] toByteArray() throws ModbusException {
		// Checked first, so an exception reply needs neither address nor count.
		if(hasException())
			return getExceptionByteArray();

		if(address < 0 || address > 0xFFFF || count <= 0 || count > 1968)
			throw new ModbusException(ModbusException.ILLEGAL_ARGUMENT);
		
		byte[] pdu = new byte[5];
        pdu[0] = (byte) getFunctionCode();
        Crc16.putShort(address, pdu, 1);
        Crc16.putShort(count, pdu, 3);
        return pdu;
	}
	
}
