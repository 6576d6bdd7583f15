package com.eltalio.modbus;

/**
 * The CRC-16 of Modbus RTU frames, and the writer of the 16-bit fields of a PDU.
 */
public class Crc16 {
	private Crc16() {
	}

	/**
	 * Computes the Modbus RTU CRC-16 (polynomial 0xA001 reflected, start value 0xFFFF).
	 * @param data the bytes to check
	 * @param offset the index of the first byte
	 * @param length the number of bytes
	 * @return the two CRC bytes in the order they go on the wire, low byte first
	 */
	public static byte[] crc16(byte[] data, int offset, int length) {
		int crc = 0xFFFF;
		for (int i = offset; i < offset + length; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				if ((crc & 1) != 0) {
					crc = (crc >>> 1) ^ 0xA001;
				} else {
					crc >>>= 1;
				}
			}
		}
		byte[] result = new byte[2];
		result[0] = (byte)crc;
		result[1] = (byte)(crc >> 8);
		return result;
	}

	/**
	 * Writes the low 16 bits of a value, high byte first.
	 * @param value the value
	 * @param dest the destination byte array
	 * @param offset the index of the high byte
	 */
	public static void putShort(int value, byte[] dest, int offset) {
		dest[offset] = (byte)(value >> 8);
		dest[offset + 1] = (byte)value;
	}
}
