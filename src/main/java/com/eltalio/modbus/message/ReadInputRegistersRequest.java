/*
 * Input-register read request, function 0x04; ReadRequest encodes it once isValidRequest passes.
 */
package com.eltalio.modbus.message;

public class ReadInputRegistersRequest extends ReadRequest {
	public ReadInputRegistersRequest(){}
	
	public ReadInputRegistersRequest(int address, int count){
		super(address, count);
	}
	
	public int getFunctionCode() {
		return 0x04;
	}
	
	
	protected boolean isValidRequest(){
		// 125 registers at two bytes each give 250 bytes, within the reply's one-byte count.
		if(address < 0 || address > 0xFFFF || count <= 0 || count > 125)
			return false;
		return true;
	}
}
