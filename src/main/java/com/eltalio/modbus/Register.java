package com.eltalio.modbus;

/**
 * A class that represents a 2-byte modbus register.
 */
public class Register {
	private byte highByte;
	private byte lowByte;
		
	/**
	 * Creates a <code>Register</code> object from two-bytes integer.
	 * @param value	the integer
	 */
	public Register(int value) {
		// Only the low 16 bits are kept. For example, 0x12345 gives 0x23 and 0x45, and -1 gives
		// 0xFF and 0xFF.
		this.highByte = (byte)(value >> 8);
		this.lowByte = (byte)value;
	}

	/**
	 * Creates a <code>Register</code> object with bytes specified.
	 * @param highByte high byte of the register
	 * @param lowByte low byte of the register
	 */
	public Register(byte highByte, byte lowByte) {
		this.highByte = highByte;
		this.lowByte = lowByte;
	}
	
	/**
	 * Converts the <code>Register</code> object to an unsigned short value
	 * @return the short value
	 */
	public int toUnsignedShort() {
		// The masks stop sign extension, so the result is always 0 to 65535.
		return ((highByte & 0xff) << 8) | (lowByte & 0xff);
	}
	
	/**
	 * Converts the <code>Register</code> object to byte array.
	 * The length of returned byte array is 2.
	 * @return a byte array represents the register
	 */
	public byte[] toByteArray() {
		byte[] array = new byte[2];
		array[0] = highByte;
		array[1] = lowByte;
		return array;
	}
	
	/**
	 * Converts byte array to <code>Register</code> array.
	 * @param byteArray the byte array which represents a set of <code>Register</code>
	 * @return a <code>Register</code> array
	 */
	public static Register[] createRegisterArray(byte[] byteArray) {
		return createRegisterArray(byteArray, 0, byteArray.length);
	}
	
	/**
	 * Converts byte array in a range to <code>Register</code> array.
	 * @param byteArray the byte array which represents a set of <code>Register</code>
	 * @param offset the index of the first byte
	 * @param length the total number of bytes converted into <code>Register</code> array 
	 * @return a <code>Register</code> array
	 */
	public static Register[] createRegisterArray(byte[] byteArray, int offset, int length) {
		// Bytes pair up high byte first. An odd length drops the last byte; for example, length 5
		// gives 2 registers.
		Register[] pRegs = new Register[length / 2];
		for (int i = 0; i < pRegs.length; ++i) {
			// The caller must ensure offset + length is within byteArray.
			pRegs[i] = new Register(byteArray[offset + (i << 1)], byteArray[offset + (i << 1) + 1]);
		}
		return pRegs;
	}
}
