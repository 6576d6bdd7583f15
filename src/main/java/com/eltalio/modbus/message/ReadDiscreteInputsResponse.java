/*
 * Bit-status reply to a discrete-input read, function 0x02; BitStatusResponse does the encoding.
 */
package com.eltalio.modbus.message;

public class ReadDiscreteInputsResponse extends BitStatusResponse {
	public ReadDiscreteInputsResponse(){}
	
	public int getFunctionCode() {
		return 0x02;
	}
}
