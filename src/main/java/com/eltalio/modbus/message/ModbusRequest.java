package com.eltalio.modbus.message;

/**
 * The base of every request: the proxies send its PDU and match the reply by its function code.
 */
public abstract class ModbusRequest implements ModbusMessage {
	/**
	 * -1 marks the address unset; toByteArray rejects it.
	 */
	protected int address = -1;

	public void setAddress(int address){
		this.address = address;
	}

	public int getAddress(){
		return address;
	}
}
