/*
 * Echo reply to a single-register write, encoded like WriteRegisterRequest as function 0x06,
 * address and unsigned register value. A set exception code returns the two-byte exception reply
 * instead.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.Crc16;
import com.eltalio.modbus.ModbusException;
import com.eltalio.modbus.Register;

public class WriteRegisterResponse extends ModbusResponse {
	protected Register register;
	
	public WriteRegisterResponse(){}
	
	public WriteRegisterResponse(int address, Register register){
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
		// Checked first, so an exception reply needs neither a valid address nor a register.
		if(hasException())
			return getExceptionByteArray();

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
