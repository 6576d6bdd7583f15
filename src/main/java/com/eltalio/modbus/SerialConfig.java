package com.eltalio.modbus;

/**
 * A util class that encapsulates serial port configuration information.
 * The default values are 
 * <ul>
 * <li>port: {@link #PORT_COM1}</li>
 * <li>baudrate: {@link #BAUDRATE_115200}</li>
 * <li>data bits: {@link #DATABITS_8}</li>
 * <li>stop bits: {@link #STOPBITS_1}</li>
 * <li>parity: {@link #PARITY_NONE}</li>
 * </ul>
 * and it can be updated by methods.
 */
public class SerialConfig implements ConnectionConfig {
	/**
	 * Port number, for serial port COM1.
	 * @see #setPort(int)
	 */
	public static final int PORT_COM1 = 1;
	
	/**
	 * Port number, for serial port COM2.
	 * @see #setPort(int)
	 */
	public static final int PORT_COM2 = 2;
	
	/**
	 * Port number, for serial port COM3.
	 * @see #setPort(int)
	 */
	public static final int PORT_COM3 = 3;
	
	/**
	 * Port number, for serial port COM4.
	 * @see #setPort(int)
	 */
	public static final int PORT_COM4 = 4;
	
	/**
	 * Port number, for serial port COM5.
	 * @see #setPort(int)
	 */
	public static final int PORT_COM5 = 5;
	
	/**
	 * Port number, for serial port COM6.
	 * @see #setPort(int)
	 */
	public static final int PORT_COM6 = 6;
	
	/**
	 * Baud rate, for 9600 bit/s
	 * @see #setBaudRate(int)
	 */
	public static final int BAUDRATE_9600 = 9600;
	
	/**
	 * Baud rate, for 19200 bit/s
	 * @see #setBaudRate(int)
	 */
	public static final int BAUDRATE_19200 = 19200;

	/**
	 * Baud rate, for 115200 bit/s
	 * @see #setBaudRate(int)
	 */
	public static final int BAUDRATE_115200 = 115200;
	
	/**
	 * Data bits, 7 data bits
	 * @see #setDataBits(int)
	 */
	public static final int DATABITS_7 = 1;
	
	/**
	 * Data bits, 8 data bits
	 * @see #setDataBits(int)
	 */
	public static final int DATABITS_8 = 2;
	
	/**
	 * Stop bits, 1 stop bit.
	 * @see #setStopBits(int)
	 */
	public static final int STOPBITS_1= 1;
	
	/**
	 * Stop bits, 2 stop bit.
	 * @see #setStopBits(int)
	 */
	public static final int STOPBITS_2 = 2;
	
	/**
	 * Parity bits, none.
	 * @see #setParity(int)
	 */
	public static final int PARITY_NONE = 0;

	/**
	 * Parity bits, odd.
	 * @see #setParity(int)
	 */
	public static final int PARITY_ODD = 1;
	
	/**
	 * Parity bits, even.
	 * @see #setParity(int)
	 */
	public static final int PARITY_EVEN = 2;
	
	/**
	 * The fields only ever hold values the setters accept, and clone copies them without checking.
	 */
	private int port;
	private int baudrate;
	/**
	 * databits holds the code DATABITS_7 (1) or DATABITS_8 (2), not a bit count. getConnectionName
	 * turns it into bitsperchar=7 when needed.
	 */
	private int databits;
	private int stopbits;
	private int parity;
	
	/**
	 * These defaults match the class description.
	 */
	public SerialConfig() {
		port = PORT_COM1;
		baudrate = BAUDRATE_115200;
		databits = DATABITS_8;
		stopbits = STOPBITS_1;
		parity = PARITY_NONE;
	}

	/**
	 * Sets serial port number.
	 * @param port	serial port number, {@link #PORT_COM1} to {@link #PORT_COM6}
	 */
	public void setPort(int port) {
		// Other numbers are rejected, so getConnectionName always names COM1 to COM6.
		switch (port) {
			case PORT_COM1:
			case PORT_COM2:
			case PORT_COM3:
			case PORT_COM4:
			case PORT_COM5:
			case PORT_COM6:
				this.port = port;
				break;
			default:
				throw new IllegalArgumentException("unsupported port");
		}
	}
	
	/**
	 * Gets serial port number.
	 * @return serial port number
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * Sets baud rate.
	 * @param baudrate must be greater than or equal to 0
	 */
	public void setBaudRate(int baudrate) {
		// Zero is accepted. No upper bound or list of rates is checked, and the value goes into
		// the connection string as given.
		if (baudrate < 0) {
			throw new IllegalArgumentException("invalid baud rate");
		}
		this.baudrate = baudrate;
	}
	
	/**
	 * Gets baud rate.
	 * @return baud rate
	 */
	public int getBaudRate() {
		return baudrate;
	}
	
	/**
	 * Sets data bits.
	 * @param databits	{@link #DATABITS_7} or {@link #DATABITS_8}
	 * @see #DATABITS_7
	 * @see #DATABITS_8
	 */
	public void setDataBits(int databits) {
		switch (databits) {
			case DATABITS_7:
			case DATABITS_8:
				this.databits = databits;
				break;
			default:
				throw new IllegalArgumentException("unsupported data bits");
		}
	}
	
	/**
	 * Gets data bits.
	 * @return data bits
	 */
	public int getDataBits() {
		return databits;
	}
	
	/**
	 * Sets stop bits.
	 * @param stopbits {@link #STOPBITS_1} or {@link #STOPBITS_2}
	 */
	public void setStopBits(int stopbits) {
		switch (stopbits) {
			case STOPBITS_1:
			case STOPBITS_2:
				this.stopbits = stopbits;
				break;
			default:
				throw new IllegalArgumentException("unsupported stop bits");
		}
	}

	/**
	 * Gets stop bits.
	 * @return stop bits
	 */
	public int getStopBits() {
		return stopbits;
	}
	
	/**
	 * Sets parity bit.
	 * @param parity {@link #PARITY_NONE}, {@link #PARITY_EVEN} or {@link #PARITY_ODD}
	 */
	public void setParity(int parity) {
		switch (parity) {
			case PARITY_NONE:
			case PARITY_EVEN:
			case PARITY_ODD:
				this.parity = parity;
				break;
			default:
				throw new IllegalArgumentException("unsupported parity");
		}
	}

	/**
	 * Gets parity bit.
	 * @return parity bit
	 */
	public int getParity() {
		return parity;
	}
	
	/**
	 * Creates and returns a copy of this object.
	 * @return a clone of this object
	 */
	public Object clone() {
		// The copy starts from the defaults and then overwrites every field. All fields are ints,
		// so the copy shares no state with this object.
		SerialConfig newObj = new SerialConfig();
		newObj.port = this.port;
		newObj.baudrate = this.baudrate;
		newObj.databits = this.databits;
		newObj.stopbits = this.stopbits;
		newObj.parity = this.parity;
		return newObj;
	}

	/**
	 * Returns connection name, such as "comm:COM1;baudrate=115200"
	 * @return connection name
	 * @see javax.microedition.io.Connector
	 */
	public String getConnectionName() {
		StringBuffer sb = new StringBuffer("comm:");
		sb.append("COM").append(port).append(";");
		sb.append("baudrate=").append(baudrate);
		// Only settings that differ from the defaults are appended. The default config gives
		// "comm:COM1;baudrate=115200", and port 2 at 9600 with even parity gives
		// "comm:COM2;baudrate=9600;parity=even".
		if (databits ==  DATABITS_7) {
			sb.append(";bitsperchar=7");
		}
		if (stopbits == STOPBITS_2) {
			sb.append(";stopbits=2");
		}
		if (parity == PARITY_ODD) {
			sb.append(";parity=odd");
		} else if (parity == PARITY_EVEN) {
			sb.append(";parity=even");
		} 
		return sb.toString();
	}
}
