// Stand-in for a Modbus device (not part of the library): j2mod's slave serves a small process
// image on this machine, plain Modbus TCP on one port and RTU framing over TCP on another, the far
// end of the serial port stand-in. Arguments: the TCP port, then the RTU-over-TCP port.
package device;

import com.ghgande.j2mod.modbus.procimg.SimpleDigitalIn;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleInputRegister;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

public class ModbusDevice {
	/** Unit id (TCP) and server address (RTU) of the device; 0 takes RTU broadcasts. */
	public static final int UNIT_ID = 1;

	/**
	 * The image: 16 coils (every third on), 16 discrete inputs (every other on), 8 holding
	 * registers (100 + i) and 8 input registers (200 + i).
	 */
	static SimpleProcessImage image() {
		SimpleProcessImage image = new SimpleProcessImage(UNIT_ID);
		for (int i = 0; i < 16; i++) {
			image.addDigitalOut(new SimpleDigitalOut(i % 3 == 0));
			image.addDigitalIn(new SimpleDigitalIn(i % 2 == 0));
		}
		for (int i = 0; i < 8; i++) {
			image.addRegister(new SimpleRegister(100 + i));
			image.addInputRegister(new SimpleInputRegister(200 + i));
		}
		return image;
	}

	/** Starts the device: arguments, the TCP port and the RTU-over-TCP port; runs until stopped. */
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("Modbus device stand-in: TCP on port " + args[0]
				+ ", RTU over TCP on port " + args[1] + ", unit " + UNIT_ID);
		Thread.currentThread().join();
	}

	/** Serves one image on both ports and returns. */
	public static void start(int tcpPort, int rtuPort) throws Exception {
		SimpleProcessImage image = image();
		start(tcpPort, false, image);
		start(rtuPort, true, image);
	}

	private static void start(int port, boolean rtuOverTcp, SimpleProcessImage image) throws Exception {
		ModbusSlave slave = ModbusSlaveFactory.createTCPSlave(port, 5, rtuOverTcp);
		slave.addProcessImage(UNIT_ID, image);
		slave.addProcessImage(0, image);
		slave.open();
	}
}
