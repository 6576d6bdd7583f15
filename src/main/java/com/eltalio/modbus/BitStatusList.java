package com.eltalio.modbus;

/**
 * A class that represents a set of bits.
 */
public class BitStatusList {

	/**
	 * Represents on bit.
	 */
	public static final boolean BIT_ON = true;
	
	/**
	 * Represents off bit.
	 */
	public static final boolean BIT_OFF = false;
	
	private int size;
	private byte[] data;
	
	/**
	 * Constructs a <code>BitStatusList</code> with the specified size.
	 * @param size - the size of the <code>BitStatusList</code>, in bits; must be greater than 0 and less than or equal to 2000
	 */
	public BitStatusList(int size) {
		if (size <= 0 || size > 2000) {
			throw new IllegalArgumentException("size is invalid");
		}
		// The byte count rounds up. For example, size 10 gives (10 + 7) / 8 = 2 bytes, and bits 10
		// to 15 of the last byte are never reached through getBitStatus or setBitStatus.
		data = new byte[(size + 7) / 8];
		this.size = size;
	}

	/**
	 * Creates a <code>BitStatusList</code> from byte array.
	 * @param byteArray - bytes that represent bit status, must not be null
	 * @return a <code>BitStatusList</code> object
	 */
	public static BitStatusList create(byte[] byteArray) {
		return create(byteArray, 0, byteArray.length);
	}
	
	/**
	 * Creates a <code>BitStatusList</code> from the whole byte array with the size specified.
	 * @param byteArray - bytes that represent bit status,must not be null
	 * @param size - how many bits used in the bit status.
	 * @return a <code>BitStatusList</code> object
	 */
	public static BitStatusList create(byte[] byteArray, int size) {
		return create(byteArray, 0, byteArray.length, size);
	}
	
	/**
	 * Creates a <code>BitStatusList</code> from byte array in the range of offset and length.
	 * @param byteArray - bytes that represent bit status,must not be null
	 * @param offset - offset in byteArray from which the bit status is read
	 * @param length - how many bytes converted into bit status. must be positive
	 * @return a <code>BitStatusList</code> object
	 */
	public static BitStatusList create(byte[] byteArray, int offset, int length) {
		// Every bit of the given bytes counts. Length 250 gives 2000, the largest size the
		// constructor accepts.
		return create(byteArray, offset, length, length * 8);
	}

	/**
	 * Creates a <code>BitStatusList</code> from byte array in the range of offset and length.
	 * @param byteArray - bytes that represent bit status,must not be null
	 * @param offset - offset in byteArray from which the bit status is read
	 * @param length - how many bytes converted into bit status. must be positive
	 * @param size - how many bits used in the bit status.
	 * @return a <code>BitStatusList</code> object
	 */
	public static BitStatusList create(byte[] byteArray, int offset, int length, int size) {
		// Size must fall inside the last of the length bytes: for length 2, size must be 9 to 16.
		// A larger size exceeds the given bytes, and a smaller one would leave a whole byte
		// unused.
		if (size > (length * 8) || size <= ((length - 1) * 8)) {
			throw new IllegalArgumentException("size is invalid");
		}
		BitStatusList value = new BitStatusList(size);
		// This copies exactly length bytes. It fits because the check above makes (size + 7) / 8
		// equal length, which is the length of value.data.
		System.arraycopy(byteArray, offset, value.data, 0, length);
		return value;
	}
	
	/**
	 * Gets the size of the <code>BitStatusList</code>.
	 * @return the size of the <code>BitStatusList</code>
	 */
	public int getSize() {
		return size;
	}
	
	/**
	 * Get status of bit.
	 * @param index - index of bit
	 * @return the bit status, <code>true</code> represents on, <code>false</code> represents off
	 * @throws IndexOutOfBoundsException - if the index is out of range (index <0 || index &gt;= size)
	 */
	public boolean getBitStatus(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= this.size) {
			throw new IndexOutOfBoundsException(new StringBuffer().append("index is ").append(index).toString());
		}
		int byteIndex = index / 8;
		int bitIndex = index % 8;
		// Bit 0 is the least significant bit of byte 0. For example, index 10 reads bit 2 of byte
		// 1.
		return (data[byteIndex] & (1 << bitIndex)) != 0;
	}
	
	/**
	 * Set bit to <code>BIT_ON</code> or <code>BIT_OFF</code>
	 * @param index - index of bit
	 * @param onOrOff - true means on, false means off
	 * @throws IndexOutOfBoundsException - if the index is out of range (index <0 || index &gt;= size)
	 * @see #BIT_ON
	 * @see #BIT_OFF
	 */
	public void setBitStatus(int index, boolean onOrOff) throws IndexOutOfBoundsException {
		if (index < 0 || index >= this.size) {
			throw new IndexOutOfBoundsException(new StringBuffer().append("index is ").append(index).toString());
		}
		int byteIndex = index / 8;
		int bitIndex = index % 8;
		// The bit is cleared first, so the same path serves both on and off.
		data[byteIndex] &= ~(1 << bitIndex);
		if (onOrOff) {
			data[byteIndex] |= (1 << bitIndex);
		}
	}
	
	/**
	 * Returns the bit status as a new byte array.
	 * @return the bit status as a new byte array
	 */
	public byte[] toByteArray() {
		// This returns a copy, so callers cannot change the bits held here.
		byte[] newData = new byte[data.length];
		System.arraycopy(data, 0, newData, 0, data.length);
		return newData;
	}
	
	/**
	 * Returns number of bytes used in bit status.
	 * @return number of bytes used in bit status
	 */
	public int getSizeInByte() {
		return data.length;
	}
	
	/**
	 * Copies the bit status into destination byte array from the position of offset.
	 * @param dest - destination byte array
	 * @param offset - start position from which copy starts
	 */
	public void putIntoByteArray(byte[] dest,int offset) {
		for (int i = 0; i < data.length; i++) {
			// dest needs at least offset + getSizeInByte() elements. Otherwise
			// ArrayIndexOutOfBoundsException is thrown after the bytes that fit have been written.
			dest[offset + i] = data[i];
		}
	}
}
