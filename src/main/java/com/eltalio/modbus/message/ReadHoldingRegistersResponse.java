/*
 * Register reply to a holding-register read, function 0x03; RegisterResponse does the encoding.
 */
package com.eltalio.modbus.message;

public class ReadHoldingRegistersResponse extends RegisterResponse {
	
	public ReadHoldingRegistersResponse(){}
	
	public int getFunctionCode() {
		return 0x03;
	}

}
