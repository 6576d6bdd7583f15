/*
 * Encodes a single-register write as five bytes: function 0x06, register address in bytes 1–2 and
 * the register's unsigned value in bytes 3–4.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.Crc16;
import com.eltalio.modbus.ModbusException;
import com.eltalio.modbus.Register;

public class WriteRegisterRequest extends ModbusRequest {
	protected Register register;
	
	public WriteRegisterRequest(){}
	
	public WriteRegisterRequest(int address, Register register){
		this.address = address;
		this.register = register;
	}
	
	public void setRegister(Register register){
		this.register = register;
	}
	
	public Register getRegister(){
		return register;
	}
	
	public int getFunctionCode() {
		return 0x06;
	}

	public byte[] toByteArray() throws ModbusException {
		// A null register is rejected here because its value is read when bytes 3–4 are filled.
		if(address < 0 || address > 0xFFFF || register == null)
			throw new ModbusException(ModbusException.ILLEGAL_ARGUMENT);
		
		byte[] pdu = new byte[5];
        pdu[0] = (byte) getFunctionCode();
        Crc16.putShort(address, pdu, 1);
        Crc16.putShort(register.toUnsignedShort(), pdu, 3);
        return pdu;
	}

}
