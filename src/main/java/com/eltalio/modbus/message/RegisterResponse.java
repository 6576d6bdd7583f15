/*
 * Encodes a register reply as function code, byte count and two bytes per register, or as the
 * exception reply when an exception code is set. The holding and input register responses supply
 * only their function code.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.Crc16;
import com.eltalio.modbus.ModbusException;
import com.eltalio.modbus.Register;

public abstract class RegisterResponse extends AbstractModbusMessage {
	private Register[] registers;

	public RegisterResponse(){}
	
	public RegisterResponse(Register[] registers){
		this.registers = registers;
	}
	
	synchronized public void setRegisters(Register[] registers){
		this.registers = registers;
	}
	
	public Register[] getRegisters(){
		return registers;
	}
	
	synchronized public byte[] toByteArray() throws ModbusException {
		if(hasException())
			return getExceptionByteArray();

		if(registers == null || registers.length == 0)
			throw new ModbusException(ModbusException.ILLEGAL_ARGUMENT);
		
		// Three registers give 2 + 6 = 8 bytes, with byte count 6 in byte 1 and register i
		// starting at byte 2 + 2i.
		byte[] pdu = new byte[2 + (registers.length << 1)];
		pdu[0] = (byte) getFunctionCode();
        pdu[1] = (byte) (registers.length << 1);
		for(int i=0; i<registers.length; i++)
			Crc16.putShort(registers[i].toUnsignedShort(), pdu, 2 + (i << 1));
		return pdu;
	}

}
