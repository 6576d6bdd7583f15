// Stand-in for the device's serial port (not part of the library): microemu opens "comm:" names
// through this class. The line's bytes go over a TCP socket on this machine whose address the
// system property comm.<port> names, for example -Dcomm.COM1=127.0.0.1:5021. The line settings
// after the port (baudrate=...) have no meaning on a socket and are not used.
package org.microemu.cldc.comm;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;
import org.microemu.cldc.socket.SocketConnection;

public class Connection implements ClosedConnection {
	public javax.microedition.io.Connection open(String name) throws IOException {
		String rest = name.substring("comm:".length());
		int end = rest.indexOf(';');
		String port = end < 0 ? rest : rest.substring(0, end);
		String address = System.getProperty("comm." + port);
		if (address == null) {
			throw new IOException("no setting comm." + port + " for serial port " + port);
		}
		int colon = address.lastIndexOf(':');
		return new SocketConnection(address.substring(0, colon),
				Integer.parseInt(address.substring(colon + 1)));
	}
}
