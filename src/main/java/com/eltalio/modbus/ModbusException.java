package com.eltalio.modbus;

/**
 * Signals that an modbus exception of some sort has occurred.
 */
public class ModbusException extends Exception{
	/**
	 * Reason code, for unknown error.
	 */
	public static final int ERROR_UNKNOWN = -1;
	
	/**
	 * Reason code, for invalid config.
	 */
	public static final int INVALID_CONFIG = -2;
	
	/**
	 * Reason code, for connect error.
	 */
	public static final int CONNECT_ERROR = -3;

	/**
	 * Reason code, for request is interrupted.
	 */
	public static final int INTERRUPTED = -4;

	/**
	 * Reason code, for read or write timeout.
	 */
	public static final int TRANS_TIMEOUT = -5;
	
	/**
	 * Reason code, for io error when transmit data.
	 */
	public static final int TRANS_ERROR = -6;
	
	/**
	 * Reason code, for response PDU can not match request PDU. 
	 */
	public static final int INFO_NOT_MATCH = -7;
	
	/**
	 * Reason code, for request function is not supported.
	 */
	public static final int UNSUPPORTED = -8;
	
	/**
	 * Reason code, for crc16 check failed.
	 */
	public static final int CHECK_FAILED = -9;

	/**
	 * Reason code, for argument is illegal.
	 */
	public static final int ILLEGAL_ARGUMENT = -10;

	/**
	 * Any int is accepted here; the named reason codes are all negative.
	 */
	private int code;
	
	/**
	 * Creates a <code>ModbusException</code>.
	 */
	public ModbusException() {
		// No message is set, so getMessage returns null for this exception.
		this(ERROR_UNKNOWN);
	}

	/**
	 * Creates a <code>ModbusException</code> with the specified detail message.
	 * The reason code will be set to ERROR_UNKNOWN.
	 * @param message - the detail message
	 */
	public ModbusException(String message) {
		// The code becomes ERROR_UNKNOWN, so getMessage always returns this message rather than a
		// code description.
		super(message);
		this.code = ERROR_UNKNOWN;
	}

	/**
	 * Creates a <code>ModbusException</code> with the specified reason code.
	 * @param code - the reason code
	 */
	public ModbusException(int code) {
		// No message is set, so getMessage falls back to the description of this code.
		this.code = code;
	}
	
	/**
	 * Returns the reason code.
	 * @return the reason code
	 */
	public int getReasonCode() {
		return code;
	}
	
	/**
	 * Returns the detail message. If it was not set, returns a description of the reason code,
	 * or <code>null</code> for an unknown reason code.
	 * @return the detail message
	 */
	public String getMessage() {
		String message = super.getMessage();
		if (message != null)
			return message;
		
		// This is reached only when no detail message was given. ERROR_UNKNOWN and any code not
		// listed map to null.
		switch (code) {
		case ILLEGAL_ARGUMENT:
			return "illegal argument";
		case CHECK_FAILED:
			return "incorrect checksum";
		case UNSUPPORTED:
			return "unsupported request";
		case INFO_NOT_MATCH:
			return "info not match";
		case TRANS_ERROR:
			return "data transmit error";
		case TRANS_TIMEOUT:
			return "data transmit timeout";
		case INTERRUPTED:
			return "interrupted";
		case CONNECT_ERROR:
			return "connect error";
		case INVALID_CONFIG:
			return "invalid config";
		default:
			return null;
		}
	}
}
