/*
 * Checks the classful masks and broadcast addresses that InetAddressUtil derives from an address's
 * first octet. It also checks that addresses with a first octet of 0, 224 or 240 are refused with
 * UnknownHostException.
 */
package netbios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.junit.Test;

public class InetAddressUtilTest {

	static byte[] ip(int a, int b, int c, int d) {
		// Values above 127 become negative bytes, as Java bytes are signed.
		return new byte[] { (byte) a, (byte) b, (byte) c, (byte) d };
	}

	static String text(InetAddress address) {
		return address.getHostAddress();
	}

	@Test
	public void classfulMasksAndBroadcasts() throws Exception {
		// A first octet of 10 is class A (8 mask bits), 172 is class B (16) and 192 is class C
		// (24).
		assertEquals("255.0.0.0", text(InetAddressUtil.getMask(ip(10, 1, 2, 3), 0)));
		assertEquals("255.255.0.0", text(InetAddressUtil.getMask(ip(172, 16, 2, 142), 0)));
		assertEquals("255.255.255.0", text(InetAddressUtil.getMask(ip(192, 168, 1, 5), 0)));

		// The broadcast sets every host bit to one. For example, class B keeps 172.16 and sets the
		// last two octets to 255.
		assertEquals("10.255.255.255", text(InetAddressUtil.getBroadcast(ip(10, 1, 2, 3), 0)));
		assertEquals("172.16.255.255", text(InetAddressUtil.getBroadcast(ip(172, 16, 2, 142), 0)));
		assertEquals("192.168.1.255", text(InetAddressUtil.getBroadcast(ip(192, 168, 1, 5), 0)));
		assertEquals("127.255.255.255", text(InetAddressUtil.getLocalBroadcast()));

		// With 0 as the second argument, the four bytes come back as the same dotted address.
		assertEquals("200.1.2.255", text(InetAddressUtil.byteToInetAddress(ip(200, 1, 2, 255), 0)));
	}

	@Test
	public void refusesAddressesWithoutAClass() {
		// 0 has no class and 224 is class D, so neither gets a mask.
		byte[][] refused = { ip(0, 1, 2, 3), ip(224, 0, 0, 1) };
		for (byte[] address : refused) {
			try {
				InetAddressUtil.getMask(address, 0);
				fail("no mask for " + address[0]);
			} catch (UnknownHostException e) {
			}
		}
		try {
			InetAddressUtil.getBroadcast(ip(240, 0, 0, 1), 0);
			fail("no broadcast for class E");
		} catch (UnknownHostException e) {
		}
	}
}
