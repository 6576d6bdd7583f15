package com.eltalio.modbus;

/**
 * A util class that encapsulates socket configuration information.
 */
public class TCPConfig implements ConnectionConfig {
	private String host;
	private int port;
	private boolean useSSL;

	/**
	 * clone uses this constructor to skip validation, because the copied fields already passed it.
	 */
	private TCPConfig() {
	}
	
	/**
	 * Creates a <code>TCPConfig</code> object with server host name/address and port specified.
	 * The default value of use ssl is false;
	 * @param host server host name/address 
	 * @param port ip port
	 */
	public TCPConfig(String host, int port) {
		this(host, port, false);
	}

	/**
	 * Creates a <code>TCPConfig</code> object with server host name/address and port specified and indicates whether use ssl.
	 * @param host server host name/address 
	 * @param port ip port
	 * @param useSSL use ssl
	 */
	public TCPConfig(String host, int port, boolean useSSL) {
		// Both setters validate, so a constructed config always has a non-empty host and a port
		// from 0 to 65535.
		setHost(host);
		setPort(port);
		setUseSSL(useSSL);
	}

	/**
	 * Sets server host name/address
	 * @param host server host name/address, must not be null or empty
	 */
	public void setHost(String host) {
		if (host == null || host.length() == 0) {
			throw new IllegalArgumentException("invalid host");
		}
		this.host = host;
	}

	/**
	 * Gets server host name/address
	 * @return server host name/address
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Sets server port
	 * @param port server port, must be greater than or equal to 0 and less than or equal to 65535.
	 */
	public void setPort(int port) {
		// Port 0 is accepted.
		if (port < 0 || port > 0xFFFF) {
			throw new IllegalArgumentException("invalid port");
		}
		this.port = port;
	}

	/**
	 * Gets server port.
	 * @return server port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Sets whether use ssl.
	 * @param useSSL <code>true</code> use ssl, <code>false</code> don't use ssl
	 */
	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	/**
	 * Returns whether use ssl.
	 * @return return <code>true</code> means use ssl. Otherwise, return <code>false</code>.
	 */
	public boolean isUseSSL() {
		return useSSL;
	}
	

	/**
	 * Creates and returns a copy of this object.
	 * @return a clone of this object
	 */	
	public Object clone() {
		TCPConfig newObj = new TCPConfig();
		newObj.port = this.port;
		// The copy can share host because Strings are immutable.
		newObj.host = this.host;
		newObj.useSSL = this.useSSL;
		return newObj;
	}

	/**
	 * Returns connection name, such as "socket://127.0.0.1:502; ssl://127.0.0.1:502"
	 * @return connection name
	 * @see javax.microedition.io.Connector
	 */
	public String getConnectionName() {
		StringBuffer sb = new StringBuffer();
		if (useSSL) {
			sb.append("ssl://");
		} else {
			sb.append("socket://");
		}
		sb.append(host).append(":").append(port);
		return sb.toString();
	}
}
