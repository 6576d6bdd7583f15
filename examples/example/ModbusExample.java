// One short example of the library, not part of its jar: reads and writes a device at unit 1.
//   over TCP:         ModbusExample HOST PORT
//   over serial RTU:  ModbusExample COM1   (COM1 ... COM6)
// The README runs it against the device stand-in in stubs/.
package example;

import com.eltalio.modbus.BitStatusList;
import com.eltalio.modbus.ModbusException;
import com.eltalio.modbus.ModbusRTUProxy;
import com.eltalio.modbus.ModbusTCPProxy;
import com.eltalio.modbus.Register;
import com.eltalio.modbus.SerialConfig;
import com.eltalio.modbus.TCPConfig;
import com.eltalio.modbus.message.*;

/**
 * Only one of tcp and rtu is set, by main, before any request runs; exec uses TCP whenever tcp is
 * non-null.
 */
public class ModbusExample {
	/**
	 * Every request goes to unit 1, passed to the TCP proxy as the unit id and to the RTU proxy as
	 * the server address.
	 */
	private static final int UNIT = 1;
	private static ModbusTCPProxy tcp;
	private static ModbusRTUProxy rtu;

	/**
	 * Only the TCP proxy takes the transaction id; on RTU it is dropped. The proxy's response is
	 * returned unchanged.
	 */
	private static AbstractModbusMessage exec(int transactionId, ModbusRequest req) throws ModbusException {
		return tcp != null ? tcp.execRequest(transactionId, UNIT, req) : rtu.execRequest(UNIT, req);
	}

	public static void main(String[] args) {
		// Two arguments mean host and port; a port that is not a number makes parseInt throw
		// before anything is sent.
		if (args.length == 2) {
			tcp = new ModbusTCPProxy();
			tcp.config(new TCPConfig(args[0], Integer.parseInt(args[1])));
		} else if (args.length == 1 && args[0].startsWith("COM")) {
			SerialConfig config = new SerialConfig();
			// The digits after "COM" give the port number: "COM3" gives 3. setPort rejects numbers
			// outside its range with IllegalArgumentException, as it does for 7.
			config.setPort(Integer.parseInt(args[0].substring(3)));
			rtu = new ModbusRTUProxy();
			rtu.config(config);
		} else {
			System.err.println("usage: ModbusExample HOST PORT | ModbusExample COM1");
			// Exit status 2 stops main here; otherwise the loop would call exec with both proxies
			// null.
			System.exit(2);
		}
		// Bits 0 and 3 are on. Written to coils 4 to 7, they come back from the later
		// ReadCoilsRequest(4, 4) as 1001 if the write took effect.
		BitStatusList coils = new BitStatusList(4);
		coils.setBitStatus(0, BitStatusList.BIT_ON);
		coils.setBitStatus(3, BitStatusList.BIT_ON);
		ModbusRequest[] requests = {
			new ReadHoldingRegistersRequest(0, 4),
			new WriteRegisterRequest(1, new Register(1234)),
			new WriteMultiCoilsRequest(4, coils),
			new ReadHoldingRegistersRequest(0, 4),
			new ReadCoilsRequest(4, 4),
			new ReadHoldingRegistersRequest(1000, 1),
		};
		for (int i = 0; i < requests.length; i++) {
			String name = requests[i].getClass().getSimpleName();
			try {
				// Transaction ids run from 1, one per request.
				System.out.println(name + " at " + requests[i].getAddress() + ": " + describe(exec(i + 1, requests[i])));
			} catch (ModbusException e) {
				// A failed request is only printed, and the loop goes on with the next one.
				System.out.println(name + " failed, reason " + e.getReasonCode() + ": " + e.getMessage());
			}
		}
	}

	private static String describe(AbstractModbusMessage res) {
		StringBuilder sb = new StringBuilder();
		// Checked first because an exception reply carries only its code: parseResponse returns it
		// before filling in registers, bits or echoed values.
		if (res.hasException()) {
			// Indexed by the exception code, so code 2 prints "illegal data address". A code of 5
			// or more prints only its number.
			String[] names = {"", "illegal function", "illegal data address", "illegal data value",
					"server failure"};
			int code = res.getExceptionCode();
			return sb.append("exception reply, code ").append(code)
					.append(code < names.length ? " (" + names[code] + ")" : "").toString();
		}
		if (res instanceof RegisterResponse) {
			// Each register is printed unsigned, from 0 to 65535, followed by a space; the trim at
			// the end drops the last space.
			for (Register register : ((RegisterResponse)res).getRegisters()) {
				sb.append(register.toUnsignedShort()).append(' ');
			}
		} else if (res instanceof BitStatusResponse) {
			BitStatusList bits = ((BitStatusResponse)res).getStatuses();
			// One character per bit, from the first coil to the last, for the count the request
			// asked for.
			for (int i = 0; i < bits.getSize(); i++) {
				sb.append(bits.getBitStatus(i) ? '1' : '0');
			}
		} else if (res instanceof WriteRegisterResponse) {
			sb.append("wrote ").append(((WriteRegisterResponse)res).getRegister().toUnsignedShort());
		} else if (res instanceof WriteMultiCoilsResponse) {
			sb.append("wrote ").append(((WriteMultiCoilsResponse)res).getCount()).append(" coils");
		}
		// Responses of other types, such as WriteCoilResponse, give an empty string.
		return sb.toString().trim();
	}
}
