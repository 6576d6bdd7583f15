/*
 * Coil read request, function 0x01; ReadRequest encodes it once isValidRequest passes.
 */
package com.eltalio.modbus.message;

public class ReadCoilsRequest extends ReadRequest {
	public ReadCoilsRequest(){}
	
	public ReadCoilsRequest(int address, int count){
		super(address, count);
	}
	
	public int getFunctionCode() {
		return 0x01;
	}
	
	protected boolean isValidRequest(){
		// 2000 coils pack into 250 bytes, within the reply's one-byte count.
		if(address < 0 || address > 0xFFFF || count <= 0 || count > 2000)
			return false;
		return true;
	}
}
