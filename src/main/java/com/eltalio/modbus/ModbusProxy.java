/*
 * Holds the connection state shared by the RTU and TCP proxies: a cloned config, the open
 * StreamConnection and its two streams. connect opens them from the config's Connector name, and
 * disconnect closes whatever is open. The close runs under a lock, so an interrupting thread and
 * the request thread can both call it. currentReqId is the counter that subclasses bump once per
 * request and again on interrupt.
 */
package com.eltalio.modbus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

abstract class ModbusProxy {
	protected volatile ConnectionConfig proxyConfig;
	protected StreamConnection proxyConn;
	protected InputStream proxyInStream;
	protected OutputStream proxyOutStream;
	protected boolean keepConnection = false;
	protected volatile int currentReqId;
	
	private Object syncObj = new Object();
	private boolean isConnected = false;
	
	protected void config(ConnectionConfig config) {
		// Cloned so later edits to the caller's object do not reach the proxy; an open link is
		// dropped so the next connect uses the new settings.
		proxyConfig = (ConnectionConfig)config.clone();
		if (isConnected()) {
			disconnect();
		}
	}
	
	protected void connect() throws ModbusException {
		if (isConnected) {
			return;
		}
		if (proxyConfig == null) {
			throw new ModbusException(ModbusException.INVALID_CONFIG);
		} 
		try {
			ConnectionConfig cfg = proxyConfig;
			proxyConn = (StreamConnection)Connector.open(
					proxyConfig.getConnectionName());
			proxyOutStream = proxyConn.openOutputStream();
			proxyInStream = proxyConn.openInputStream();
			isConnected = true;
			
			// the config was replaced while connecting
			if (cfg != proxyConfig) {
				throw new Exception("config changed");
			}
		} catch (Exception ignored) {
			// Forced because isConnected may still be false after a partial open, while a stream
			// or the connection may still need closing.
			disconnect(true);
			throw new ModbusException(ModbusException.CONNECT_ERROR);
		}
	}
	

	protected void disconnect() {
		disconnect(false);
	}

	protected void disconnect(boolean force) {
		synchronized (syncObj) {
			if (isConnected == false && force == false) {
				return;
			}
			if (proxyOutStream != null) {
				try {
					proxyOutStream.close();
				} catch (IOException ignored) {
				} finally {
					proxyOutStream = null;
				}
			}
			if (proxyInStream != null) {
				try {
					proxyInStream.close();
				} catch (IOException ignored) {
				} finally {
					proxyInStream = null;
				}
			}
			if (proxyConn != null) {
				try {
					proxyConn.close();
				} catch (IOException ignored) {
				} finally {
					proxyConn = null;
				}
			}
			isConnected = false;
		}
	}
	
	protected boolean isConnected() {
		return isConnected;
	}

	public void setKeepConnection(boolean keepConnection) {
		this.keepConnection = keepConnection;
	}	
}
