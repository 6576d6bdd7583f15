/*
 * Echo reply to a single-coil write, encoded like WriteCoilRequest as function 0x05, address and
 * on/off value. A set exception code returns the two-byte exception reply instead and skips the
 * address check.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.Crc16;
import com.eltalio.modbus.ModbusException;

public class WriteCoilResponse extends ModbusResponse {
	protected boolean status = false;
	
	public WriteCoilResponse(){}
	
	public WriteCoilResponse(int address, boolean status){
		this.address = address;
		this.status = status;
	}
	
	public void setBitStatus(boolean status){
		this.status = status;
	}
	
	public boolean getBitStatus(){
		return status;
	}
	
	public int getFunctionCode() {
		return 0x05;
	}

	public byte[] toByteArray() throws ModbusException {
		// Checked before the address, so an exception reply needs no valid address.
		if(hasException())
			return getExceptionByteArray();

		if(address < 0 || address > 0xFFFF)
			throw new ModbusException(ModbusException.ILLEGAL_ARGUMENT);
		
		// Same five-byte layout as the request, so a normal reply repeats the request bytes when
		// address and status match.
		byte[] pdu = new byte[5];
        pdu[0] = (byte) getFunctionCode();
        Crc16.putShort(address, pdu, 1);
        // 0xFF00 switches the coil on, 0x0000 switches it off
        if(status)
        	Crc16.putShort(0xFF00, pdu, 3);
        else
        	Crc16.putShort(0x00, pdu, 3);
        return pdu;
	}
	
}
