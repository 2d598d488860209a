/*
 * Checks NetBIOS name resolution and node status lookups against the name service that StandIns
 * starts from its machine table. The static lookups and a NetBIOS object for one address must give
 * the same results. An address that doesn't answer yields null or empty text, and repeated queries
 * must not leak sockets.
 */
package netbios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import java.net.InetAddress;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.management.UnixOperatingSystemMXBean;

import standin.StandIns;

/**
 * Name queries and node status against the NetBIOS stand-in (stubs/machines.txt).
 */
public class NetBIOSTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	@Test
	public void resolvesHeldNamesOnly() throws Exception {
		// A user name resolves only through resolveUser and a computer name only through
		// resolveHost. Asking the other way, or for a name the table doesn't hold that way, gives
		// null.
		assertEquals(InetAddress.getByName("127.0.0.11"), NetBIOS.resolveUser("ALICE"));
		assertEquals(InetAddress.getByName("127.0.0.14"), NetBIOS.resolveHost("DECC"));
		assertNull(NetBIOS.resolveUser("CAROL"));
		assertNull(NetBIOS.resolveHost("ALICE"));
	}

	@Test
	public void nodeStatusReadsNameTableAndMac() throws Exception {
		InetAddress alice = InetAddress.getByName("127.0.0.11");
		assertEquals("WS01", NetBIOS.getHostName(alice));
		assertEquals("ALICE", NetBIOS.getUserName(alice));
		// The MAC comes back as six upper-case hex pairs joined by hyphens.
		assertEquals("00-1A-2B-3C-4D-01", NetBIOS.getMACAddress(alice));

		NetBIOS bob = new NetBIOS(InetAddress.getByName("127.0.0.12"));
		assertEquals("DESKTOP-4F7K2QX", bob.getHostName());
		assertEquals("BOB", bob.getUserName());
		assertEquals("00-1A-2B-3C-4D-02", bob.getMACAddress());

		InetAddress nobody = InetAddress.getByName("127.0.0.99");
		// With no reply, the status and host name are null, but the user name and MAC are empty
		// strings.
		assertNull(NetBIOS.getNBTStatus(nobody));
		assertNull(NetBIOS.getHostName(nobody));
		assertEquals("", NetBIOS.getUserName(nobody));
		assertEquals("", NetBIOS.getMACAddress(nobody));
		assertEquals("", new NetBIOS(nobody).getMACAddress());
	}

	@Test
	public void queriesCloseTheirSockets() throws Exception {
		InetAddress alice = InetAddress.getByName("127.0.0.11");
		// Twenty queries must add fewer than twenty open descriptors. The cast limits this check
		// to JVMs whose OS bean is a UnixOperatingSystemMXBean.
		long open = openFiles();
		for (int n = 0; n < 20; n++)
			NetBIOS.getHostName(alice);
		assertTrue(openFiles() < open + 20);
	}

	static long openFiles() {
		return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
	}
}
