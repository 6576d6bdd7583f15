/*
 * Supplies a copy of itself and the Connector name a proxy opens.
 */
package com.eltalio.modbus;

interface ConnectionConfig {
	public Object clone();
	public String getConnectionName();
}
