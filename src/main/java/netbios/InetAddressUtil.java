package netbios;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The class InetAddressUtil provides utility functions for java.net 
 * InetAddress objects.
 * Unfortunately the java.net.InetAddress class lacks some essential functions
 * needed to deal with netmasks and broadcast addresses. This class 'fills the 
 * gap'. The methods provided in this class should ONLY be used for IPv4 
 * address objects.
 *
 */

public class InetAddressUtil {

	/**
	 * Returns the InetAddress representing the 'classful' netmask for the ip in 
	 * the byte[] passed. This method can only be used for IPv4 addresses.
	 * If any strange addresses are detected an UnknownHostException is thrown.
	 * An example of using this method is shown below :
	 * <pre>
	 * InetAddress addr = InetAddress.getByName("172.16.2.142");
	 * InetAddress mask = InetAddressUtil.getMask(addr.getAddress(),0);
	 * </pre>
	 * @param ip contains the ip address
	 * @param off the offset of the ip in ip
	 * @return InetAddress containing the subnetmask
	 * @exception UnknownHostException if an invalid ip is passed
	 */
	public static InetAddress getMask (byte[] ip, int off) throws UnknownHostException {
		// Classful rule on the first octet: top bit 0 gives /8, top bits 10 give /16, and top bits
		// 110 give /24. First octets of 0 or 224 and above throw. For example, 172 (10101100)
		// gives 255.255.0.0.
		byte[] retval = new byte[4];
		if (ip[off] == 0) throw new UnknownHostException();
		retval[0]=(byte)255;
		if ((ip[off] & 0x80) == 0) return byteToInetAddress(retval,0);
		retval[1]=(byte)255;
		// 0x40 tests bit 6 of the first octet, and 0x20 below tests bit 5.
		if ((ip[off] & 0x40) == 0) return byteToInetAddress(retval,0);
		if ((ip[off] & 0x20) == 0) {
			retval[2]=(byte)255;
			return byteToInetAddress(retval,0);
		}
		throw new UnknownHostException();
	}

	/**
	 * Returns the InetAddress representing the 'classful' broadcast address for
	 * 	the ip in the byte[] passed. This method can only be used for IPv4 
	 * 	addresses.
	 * If any strange addresses are detected an UnknownHostException is thrown.
	 * An example of using this method is shown below :
	 * <pre>
	 * InetAddress addr = InetAddress.getByName("172.16.2.142");
	 * InetAddress broadcast = InetAddressUtil.getBroadcast(addr.getAddress(),0);
	 * </pre>
	 * @param ip contains the ip address
	 * @param off the offset of the ip in ip
	 * @return InetAddress containing the broadcast address
	 * @exception UnknownHostException if an invalid ip is passed
	 */
	public static InetAddress getBroadcast (byte[] ip, int off) throws UnknownHostException {
		byte[] retval = new byte[4];
		retval[0]=ip[off];
		if ((ip[off] & 0x80) == 0) {
			retval[1]=(byte)255;
			retval[2]=(byte)255;
			retval[3]=(byte)255;
			return byteToInetAddress(retval,0);
		}
		retval[1]=ip[off+1];
		if ((ip[off] & 0x40) == 0) {
			retval[2]=(byte)255;
			retval[3]=(byte)255;
			return byteToInetAddress(retval,0);
		}
		if ((ip[off] & 0x20) == 0) {
			retval[2]=ip[off+2];
			retval[3]=(byte)255;
			return byteToInetAddress(retval,0);
		}
		throw new UnknownHostException();
	}

	/**
	 * Returns the InetAddress representing the broadcast address for the ip of
	 * the local host.
	 * An example of using this method is shown below :
	 * <pre>
	 * InetAddress broadcast = InetAddressUtil.getLocalBroadcast();
	 * </pre>
	 * @return InetAddress containing the broadcast address
	 * @exception UnknownHostException if the local host cannot be resolved or
	 * has an invalid ip
	 */
	public static InetAddress getLocalBroadcast() throws UnknownHostException {
		return getBroadcast(InetAddress.getLocalHost().getAddress(),0);
	}

	/**
	 * Generates a InetAddress from an array of bytes.
	 * This is an aux function and is used by getMask.
	 * @param ip contains the ip address
	 * @param off the offset of the ip in ip
	 * @return InetAddress containing the IP address 
	 * @exception UnknownHostException if an invalid host is passed
	 */
	public static InetAddress byteToInetAddress (byte[] ip, int off) throws UnknownHostException {
		int octet;
		StringBuffer buf   = new StringBuffer(15);
		for (int i=0; i<4; i++) {
			octet = ip[off+i] & 0x7f;
			// Bit 7 is put back, so each octet prints as 0..255.
			if ((ip[off+i] & 0x80) != 0) octet |= 128;
			buf.append(octet);
			if (i != 3) buf.append('.');
		}
		return InetAddress.getByName(buf.toString());
	}
}
