/*
 * Stand-in for the Windows machines of the network as the NetBIOS name service
 * (UDP port 137, RFC 1002) shows them: the real machines can't be had here.
 * It reads a table of machines (address, computer, logged-on user, MAC). A
 * socket on the wildcard address answers broadcast name queries for
 * COMPUTER<00>, COMPUTER<20> and COMPUTER<03> or USER<03>, the Messenger name a
 * logon registers; a socket at each machine's address answers node status
 * queries with that machine's name table and MAC address.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NameService {

	static final int PORT = 137;

	static final int NAME_QUERY = 0x20;

	static final int NODE_STATUS = 0x21;

	/**
	 * One machine of the table
	 */
	static class Machine {
		InetAddress address;

		String computer;

		String user;

		byte[] mac = new byte[6];
	}

	List<Machine> machines = new ArrayList<Machine>();

	/**
	 * Reads the table and starts answering
	 * @param table The file of machines
	 */
	public NameService(String table) throws IOException {
		for (String line : Files.readAllLines(Paths.get(table))) {
			String[] fields = line.trim().split("\\s+");
			if (line.startsWith("#") || fields.length < 4)
				continue;
			Machine machine = new Machine();
			machine.address = InetAddress.getByName(fields[0]);
			machine.computer = fields[1];
			machine.user = fields[2].equals("-") ? null : fields[2];
			String[] octets = fields[3].split("-");
			for (int n = 0; n < 6; n++)
				machine.mac[n] = (byte) Integer.parseInt(octets[n], 16);
			machines.add(machine);
		}
		listen(new InetSocketAddress(PORT), null);
		for (Machine machine : machines)
			listen(new InetSocketAddress(machine.address, PORT), machine);
	}

	/**
	 * Answers name queries on the wildcard address (machine null), or node
	 * status queries at one machine's address
	 */
	void listen(InetSocketAddress address, Machine machine) throws IOException {
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(address);
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[576];
			while (true) {
				try {
					DatagramPacket request = new DatagramPacket(buffer, buffer.length);
					socket.receive(request);
					byte[] reply = answer(Arrays.copyOf(buffer, request.getLength()), machine);
					if (reply != null)
						socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				} catch (IOException e) {
					System.err.println("NetBIOS stand-in: " + e);
				}
			}
		}, "NetBIOS " + address);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Builds the reply to a query, or null for none
	 */
	byte[] answer(byte[] request, Machine machine) {
		// A query: 12-byte header, the encoded name (a length byte 0x20, 32
		// bytes, a zero), then the question's type and class.
		if (request.length < 50 || (request[2] & 0x80) != 0 || request[12] != 0x20)
			return null;
		int type = request[47];
		if (machine == null && type == NAME_QUERY)
			return nameQueryReply(request);
		if (machine != null && type == NODE_STATUS)
			return nodeStatusReply(request, machine);
		return null;
	}

	byte[] nameQueryReply(byte[] request) {
		char[] decoded = new char[16];
		for (int n = 0; n < 16; n++)
			decoded[n] = (char) (((request[13 + 2 * n] - 'A') << 4) | (request[14 + 2 * n] - 'A'));
		String name = new String(decoded, 0, 15).trim();
		int suffix = decoded[15];

		for (Machine machine : machines) {
			boolean computer = machine.computer.equalsIgnoreCase(name);
			boolean user = machine.user != null && machine.user.equalsIgnoreCase(name);
			if ((computer && (suffix == 0x00 || suffix == 0x20 || suffix == 0x03)) || (user && suffix == 0x03)) {
				ByteBuffer reply = header(request, 0x8500, 6);
				reply.putShort((short) 0); // flags: unique name, B-node
				reply.put(machine.address.getAddress());
				return reply.array();
			}
		}
		return null;
	}

	byte[] nodeStatusReply(byte[] request, Machine machine) {
		// The name count, 18 bytes a name, then the statistics: the MAC
		// address and 40 bytes of counters.
		int count = machine.user == null ? 3 : 4;
		ByteBuffer reply = header(request, 0x8400, 1 + 18 * count + 46);
		reply.put((byte) count);
		for (int suffix : new int[] { 0x00, 0x03, 0x20 })
			putName(reply, machine.computer, suffix);
		if (machine.user != null)
			putName(reply, machine.user, 0x03);
		reply.put(machine.mac);
		return reply.array();
	}

	/**
	 * Puts a name table entry: the name padded with spaces to 15 bytes, its
	 * suffix and the flags of an active name
	 */
	static void putName(ByteBuffer reply, String name, int suffix) {
		reply.put(String.format("%-15s", name.toUpperCase()).getBytes());
		reply.put((byte) suffix);
		reply.putShort((short) 0x0400);
	}

	/**
	 * Starts a reply of one answer: the header, the question's name, type and
	 * class, a TTL and the data length
	 */
	static ByteBuffer header(byte[] request, int flags, int dataLength) {
		ByteBuffer reply = ByteBuffer.allocate(56 + dataLength);
		reply.put(request, 0, 2); // transaction ID
		reply.putShort((short) flags);
		reply.putShort((short) 0); // questions
		reply.putShort((short) 1); // answers
		reply.putInt(0); // authority and additional records
		reply.put(request, 12, 38); // name, type and class
		reply.putInt(300000); // TTL
		reply.putShort((short) dataLength);
		return reply;
	}
}
