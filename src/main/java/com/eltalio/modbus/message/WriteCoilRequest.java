/*
 * Encodes a single-coil write as five bytes: function 0x05, coil address in bytes 1–2 and the
 * on/off value in bytes 3–4. Only the address is checked, because the boolean always maps to one
 * of the two values written.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.Crc16;
import com.eltalio.modbus.ModbusException;

public class WriteCoilRequest extends ModbusRequest {
	/**
	 * Defaults to false, so a request whose status was never set switches the coil off.
	 */
	protected boolean status = false;
	
	public WriteCoilRequest(){}
	
	public WriteCoilRequest(int address, boolean status){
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
		// Rejects the default address from the no-argument constructor as well as values that do
		// not fit two bytes.
		if(address < 0 || address > 0xFFFF)
			throw new ModbusException(ModbusException.ILLEGAL_ARGUMENT);
		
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
