/*
 * Bit-status reply to a coil read, function 0x01; BitStatusResponse does the encoding.
 */
package com.eltalio.modbus.message;

public class ReadCoilsResponse extends BitStatusResponse {
	public ReadCoilsResponse(){}
	
	public int getFunctionCode() {
		return 0x01;
	}
}
