/*
 * Encodes a multi-register write: function 0x10, start address, register count, byte count, then
 * two bytes per register. The address and a count of 1 to 123 registers are checked before
 * anything is written.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.Crc16;
import com.eltalio.modbus.ModbusException;
import com.eltalio.modbus.Register;

public class WriteMultiRegistersRequest extends ModbusRequest {
	protected Register[] registers;
	
	public WriteMultiRegistersRequest(){}
	
	public WriteMultiRegistersRequest(int address, Register[] registers){
		this.address = address;
		this.registers = registers;
	}
	
	public void setRegisters(Register[] registers){
		this.registers = registers;
	}
	
	public Register[] getRegisters(){
		return registers;
	}
	
	public int getFunctionCode() {
		return 0x10;
	}

	public byte[] toByteArray() throws ModbusException {
		if(address < 0 || address > 0xFFFF ||
				registers == null || registers.length == 0 || registers.length > 123)
			throw new ModbusException(ModbusException.ILLEGAL_ARGUMENT);
		
		// Two registers give 6 + 4 = 10 bytes: count 2 in bytes 3–4, byte count 4 in byte 5,
		// values in bytes 6–9.
		byte[] pdu = new byte[6 + (registers.length << 1)];
		// i is the write position; each field advances it, so the first register lands at offset
		// 6.
		int i = 0;
		pdu[i++] = (byte) getFunctionCode();
		Crc16.putShort(address, pdu, i);
		i += 2;
		Crc16.putShort(registers.length, pdu, i);	
		i += 2;
		pdu[i++] = (byte) (registers.length << 1);
		for(int index=0; index<registers.length; index++){
			Crc16.putShort(registers[index].toUnsignedShort(), pdu, i);
			i += 2;
		}
		return pdu;
	}
	
}
