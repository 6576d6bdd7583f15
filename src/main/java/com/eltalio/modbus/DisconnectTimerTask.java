package com.eltalio.modbus;

import java.util.TimerTask;

/**
 * The read deadline of a {@link ModbusTCPProxy}: when it fires, it marks the timeout and drops
 * the link, so the blocked read fails and is reported as TRANS_TIMEOUT.
 */
class DisconnectTimerTask extends TimerTask {
	private ModbusTCPProxy proxy;

	/**
	 * Creates the task for a proxy.
	 * @param proxy the proxy whose link is dropped
	 */
	DisconnectTimerTask(ModbusTCPProxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Marks the timeout, then drops the link.
	 */
	public void run() {
		ModbusTCPProxy.setHasTimeout(proxy, true);
		proxy.disconnect();
	}
}
