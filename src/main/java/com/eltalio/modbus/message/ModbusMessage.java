/*
 * The contract every message meets: a function code plus its encoded bytes.
 */
package com.eltalio.modbus.message;

import com.eltalio.modbus.ModbusException;

public interface ModbusMessage {

	public abstract int getFunctionCode();

	public abstract byte[] toByteArray() throws ModbusException;

}
