/*
 * Adds the address that write responses encode; -1 until set, which their toByteArray rejects.
 */
package com.eltalio.modbus.message;

public abstract class ModbusResponse extends AbstractModbusMessage {
	protected int address = -1;
	
	public void setAddress(int address){
		this.address = address;
	}

	public int getAddress(){
		return address;
	}
}
