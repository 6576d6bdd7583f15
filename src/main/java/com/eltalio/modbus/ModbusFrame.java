package com.eltalio.modbus;

import com.eltalio.modbus.message.AbstractModbusMessage;
import com.eltalio.modbus.message.BitStatusResponse;
import com.eltalio.modbus.message.ModbusRequest;
import com.eltalio.modbus.message.ModbusResponse;
import com.eltalio.modbus.message.ReadCoilsResponse;
import com.eltalio.modbus.message.ReadDiscreteInputsResponse;
import com.eltalio.modbus.message.ReadHoldingRegistersResponse;
import com.eltalio.modbus.message.ReadInputRegistersResponse;
import com.eltalio.modbus.message.ReadRequest;
import com.eltalio.modbus.message.RegisterResponse;
import com.eltalio.modbus.message.WriteCoilResponse;
import com.eltalio.modbus.message.WriteMultiCoilsResponse;
import com.eltalio.modbus.message.WriteMultiRegistersResponse;
import com.eltalio.modbus.message.WriteRegisterResponse;

/**
 * The MBAP header of one Modbus TCP exchange, and the parser of response PDUs that both proxies
 * share.
 */
class ModbusFrame {
	int transactionId;
	int unitId;
	/**
	 * The MBAP length: the unit id and the PDU, in bytes.
	 */
	int length;

	/**
	 * Creates a frame for a proxy; the proxy sets the fields, the frame keeps nothing of it.
	 * @param proxy the proxy that sends the frame
	 */
	ModbusFrame(ModbusProxy proxy) {
	}

	/**
	 * Writes the 7-byte MBAP header: transaction id, protocol id 0, length and unit id.
	 * @param buf the destination byte array
	 * @param off the index of the first header byte
	 */
	void writeMbapHeader(byte[] buf, int off) {
		Crc16.putShort(transactionId, buf, off);
		Crc16.putShort(0, buf, off + 2);
		Crc16.putShort(length, buf, off + 4);
		buf[off + 6] = (byte)unitId;
	}

	/**
	 * Creates the response to a request from a received PDU.
	 * @param req the request that was sent
	 * @param buf the received bytes
	 * @param offset the index of the function code
	 * @param end the index just past the PDU
	 * @return the response of the request's function, with the exception code of an error reply
	 * @throws ModbusException INFO_NOT_MATCH when the PDU's size disagrees with its byte count or
	 * with the request, UNSUPPORTED for an unknown function code
	 */
	static AbstractModbusMessage parseResponse(ModbusRequest req, byte[] buf, int offset, int end)
			throws ModbusException {
		int func = buf[offset] & 0xFF;
		AbstractModbusMessage response;
		switch (func & 0x7F) {
			case 0x01:
				response = new ReadCoilsResponse();
				break;
			case 0x02:
				response = new ReadDiscreteInputsResponse();
				break;
			case 0x03:
				response = new ReadHoldingRegistersResponse();
				break;
			case 0x04:
				response = new ReadInputRegistersResponse();
				break;
			case 0x05:
				response = new WriteCoilResponse();
				break;
			case 0x06:
				response = new WriteRegisterResponse();
				break;
			case 0x0F:
				response = new WriteMultiCoilsResponse();
				break;
			case 0x10:
				response = new WriteMultiRegistersResponse();
				break;
			default:
				throw new ModbusException(ModbusException.UNSUPPORTED);
		}
		if ((func & 0x80) != 0) {
			response.setExceptionCode(buf[offset + 1] & 0xFF);
			return response;
		}
		switch (func) {
			case 0x01:
			case 0x02:
			case 0x03:
			case 0x04: {
				// Reads carry a byte count, then that many bytes: packed bits for 0x01 and 0x02,
				// two bytes a register for 0x03 and 0x04.
				int byteCount = buf[offset + 1] & 0xFF;
				int count = ((ReadRequest)req).getCount();
				int expected = func <= 0x02 ? (count + 7) / 8 : count * 2;
				if (byteCount != end - offset - 2 || byteCount != expected) {
					throw new ModbusException(ModbusException.INFO_NOT_MATCH);
				}
				if (func <= 0x02) {
					((BitStatusResponse)response).setStatuses(
							BitStatusList.create(buf, offset + 2, byteCount, count));
				} else {
					((RegisterResponse)response).setRegisters(
							Register.createRegisterArray(buf, offset + 2, byteCount));
				}
				break;
			}
			default: {
				// Writes echo the address and then the value or the count, four bytes in all.
				if (end - offset != 5) {
					throw new ModbusException(ModbusException.INFO_NOT_MATCH);
				}
				((ModbusResponse)response).setAddress(
						new Register(buf[offset + 1], buf[offset + 2]).toUnsignedShort());
				Register value = new Register(buf[offset + 3], buf[offset + 4]);
				if (func == 0x05) {
					((WriteCoilResponse)response).setBitStatus(value.toUnsignedShort() == 0xFF00);
				} else if (func == 0x06) {
					((WriteRegisterResponse)response).setRegister(value);
				} else if (func == 0x0F) {
					((WriteMultiCoilsResponse)response).setCount(value.toUnsignedShort());
				} else {
					((WriteMultiRegistersResponse)response).setCount(value.toUnsignedShort());
				}
			}
		}
		return response;
	}
}
