/*
 * Register reply to an input-register read, function 0x04; RegisterResponse does the encoding.
 */
package com.eltalio.modbus.message;

public class ReadInputRegistersResponse extends RegisterResponse {
	
	public ReadInputRegistersResponse(){}
	
	public int getFunctionCode() {
		return 0x04;
	}

}
