/*
 * Talks to the NetBIOS name service over UDP port 137 with hand-built 50-byte packets. A node
 * status query sent to one address returns that node's name table, which parseEntry turns into
 * NBEntry name and two-hex-digit type pairs. A name query sent to the local classful broadcast
 * address resolves a name to an IPv4 address. The constructor sends one status query and keeps
 * both the raw reply and the parsed entries, so the instance getters send no further traffic,
 * while each static getter sends fresh queries. Failures give null or empty strings, not
 * exceptions.
 */
package netbios;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

public class NetBIOS {

    static final int NETBIOS_NS_PORT = 137;

    /**
     * With a value of 1, getResponse sends at most twice and waits 100 ms after each send.
     */
    static final int RETRY_NB=1;

    /**
     * Size of the receive buffer; a longer reply is cut to this length.
     */
    static final int NS_MAX_PACKET_LENGTH=576;

    static final Random random = new Random();

    NBEntry[] results;
    InetAddress ipaddress;
    /**
     * Raw status reply, or null when no reply matched. results is then an empty array, not null:
     * parseEntry(null) fails inside and returns NBEntry[0].
     */
    byte[] data;

    public NetBIOS(InetAddress addr) {
        ipaddress = addr;
        data = getNBTBytes(addr);
        results = parseEntry(data);
    }

    public InetAddress getIPAddress () {
        return ipaddress;
    }

    /**
     * The host name is the last entry of type "20". The user name is the last entry of type "03"
     * whose name differs from it; if either is missing, the result is "".
     */
    public String getUserName () {
        String hostName = getHostName();
        String userName = "";
        if (results != null) {
            for (int i=0; i<results.length; i++) {
                if (results[i].type.equals("20")) hostName = results[i].name;
            }
            if (hostName != null) {
                for (int i=0; i<results.length; i++) {
                    if (results[i].type.equals("03")&&
                                        (!results[i].name.equals(hostName))) {
                        userName = results[i].name;
                    }
                }
            }
        }
        return userName;
    }

    public String getHostName () {
        String hostName = null;
        if (results != null) {
            for (int i=0; i<results.length; i++) {
                if (results[i].type.equals("20")) hostName = results[i].name;
            }
        }
        return hostName;
    }

    public String getMACAddress () {
        String ret = "";
        int names;
        int offset;

        // No reply to the status query: there is no MAC address to read.
        if (data == null) return ret;
        try {
            // The count of names sits at byte 56, and each 18-byte entry follows from byte 57, so
            // the MAC address starts right after the last entry. Example: 3 names gives offset
            // 57+54=111, and bytes 111..116 are read.
            names=binaryToInt(data,56);
        }
        catch (Exception e) {
            names=0;
        }
        offset=57+(names*18);

        for (int i=0;i<6;i++) {
            ret += binaryToHex(data,offset+i) + "-";
        }
        // Drops the trailing '-' and uppercases the digits, e.g. "0a-1b-..." becomes "0A-1B-...".
        return ret.substring(0,ret.length()-1).toUpperCase();
    }

    /**
     * Resolve the users IP address
     * @param username NetBIOS name of the user
     * @return the IP address the host is bound to (null if can't be resolved)
     *
     */
    public static InetAddress resolveUser(String username) {
        return genAddress(username,(byte)0x03);
    }

    /**
     * Resolve the host's IP address
     * @param machine NetBIOS name of the host
     * @return the IP address the host is bound to (null if can't be resolved)
     *
     */
    public static InetAddress resolveHost(String machine) {
        return genAddress(machine,(byte)0x20);
    }

    /**
     * Sends its own status query. It returns the last type "20" name, or null when there is no
     * reply or no such entry.
     */
    public static String getHostName(InetAddress addr) {
        NBEntry[] results = getNBTStatus(addr);
        String hostName = null;
        if (results != null) {
            for (int i=0; i<results.length; i++) {
                if (results[i].type.equals("20")) hostName = results[i].name;
            }
        }
        return hostName;
    }

    public static String getMACAddress(InetAddress addr) {
        String ret = "";

        byte[] data = getNBTBytes(addr);
        if (data == null) return ret;
        int names=binaryToInt(data,56);
        int offset=57+(names*18);

        for (int i=0;i<6;i++) ret += binaryToHex(data,offset+i) + "-";

        return ret.substring(0,ret.length()-1).toUpperCase();
    }

    /**
     * Sends two status queries, one here and one inside getHostName(addr).
     */
    public static String getUserName (InetAddress addr) {
        NBEntry[] results = getNBTStatus(addr);
        String hostName = getHostName(addr);
        String userName = "";
        if (results != null) {
            for (int i=0; i<results.length; i++) {
                if (results[i].type.equals("20")) hostName = results[i].name;
            }
            if (hostName != null) {
                for (int i=0; i<results.length; i++) {
                    if (results[i].type.equals("03")&&
                        (!results[i].name.equals(hostName))) userName = results[i].name;
                }
            }
        }
        return userName;
    }

    public static NBEntry[] getNBTStatus(InetAddress ip) {
        if(ip==null) return null;
        byte[] InTransactionID = new byte[2];
        byte[] SendPacket;
        byte[] Packet;

        random.nextBytes(InTransactionID);

        // The 50 bytes are laid out as a 12-byte header, 34 bytes of encoded name at 12..45, a
        // type field whose low byte is 47 and a class field whose low byte is 49.
        SendPacket = new byte[50];
        SendPacket[0] = InTransactionID[0];
        SendPacket[1] = InTransactionID[1];
        SendPacket[2] = 0x01;
        SendPacket[3] = 0x00;
        SendPacket[5] = 0x01;

        // The wildcard name is padded with 0x00 bytes, not spaces, and uses suffix 0x00.
        compressName("*",(byte)0x00,(byte)0x00,SendPacket,12);

        //Node status query type
        SendPacket[47] = 0x21;
        //Internet Class
        SendPacket[49] = 0x01;

        try {
            Packet = getResponse(ip,SendPacket);
            if (verifyResponse(Packet,SendPacket)) {
                return parseEntry(Packet);
            }
            else return null;
        }
        catch (Exception e) {
            // A timeout makes getResponse return null, and verifyResponse then throws on it; that
            // exception is caught here, so the result is null.
            return null;
        }
    }

    /**
     * Builds the same status query as getNBTStatus but returns the unparsed reply, which
     * getMACAddress needs.
     */
    private static byte[] getNBTBytes(InetAddress ip) {
        byte[] InTransactionID = new byte[2];
        byte[] SendPacket;
        byte[] Packet;

        if (ip==null) return null;

        random.nextBytes(InTransactionID);

        SendPacket = new byte[50];
        SendPacket[0] = InTransactionID[0];
        SendPacket[1] = InTransactionID[1];
        SendPacket[2] = 0x01;
        SendPacket[3] = 0x00;
        SendPacket[5] = 0x01;

        compressName("*",(byte)0x00,(byte)0x00,SendPacket,12);

        //Node status query type
        SendPacket[47] = 0x21;
        //Internet Class
        SendPacket[49] = 0x01;

        try {
            Packet = getResponse(ip,SendPacket);
            if (verifyResponse(Packet,SendPacket)) return Packet;
            else return null;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Names are cut at the first space of their 15-byte field; a name that fills all 15 bytes
     * has none and stays whole. Any exception makes the whole result an empty array, not null.
     */
    private static NBEntry[] parseEntry(byte[] data) {
        NBEntry[] ret;

        try {
            int names=binaryToInt(data,56);
            ret = new NBEntry[names];

            for (int i=0;i<names;i++) {
                ret[i] = new NBEntry();
                // Entry i has its name at 57+18i and its type 15 bytes later. Example: i=2 gives
                // the name at 93..107 and the type at 108.
                ret[i].name = binaryToString(data,57+(i*18),15);
                int ind = ret[i].name.indexOf(" ");
                if (ind >= 0) ret[i].name = ret[i].name.substring(0,ind);
                ret[i].type = binaryToHex(data,57+15+(i*18));
            }
            return ret;
        }
        catch (Exception e) {
            return new NBEntry[0];
        }
    }

    /*
     * generate the NetBIOS Address resolution packet
     */
    private static InetAddress genAddress(String machine,byte suffix) {

        byte[] SendPacket;
        byte[] Packet;
        byte[] InTransactionID = new byte[2];
        random.nextBytes(InTransactionID);

        SendPacket = new byte[50];
        SendPacket[0] = InTransactionID[0]; // transaction ID
        SendPacket[1] = InTransactionID[1]; // transaction ID
        SendPacket[2] = 0x01;  // Flags
        // Unlike the status queries, byte 3 has 0x10 set.
        SendPacket[3] = 0x10;  // Flags
        SendPacket[5] = 0x01;  //Questions

        // The name is padded with spaces (0x20), and the 16th character is the suffix: 0x03 from
        // resolveUser, 0x20 from resolveHost.
        compressName(machine,suffix,(byte)0x20,SendPacket,12);

                                            //NetBios Name Service
        SendPacket[47] = 0x20;
                                            //Internet Class
        SendPacket[49] = 0x01;

        try {
                                            //set to broadcast address
            Packet = getResponse(InetAddressUtil.getLocalBroadcast(),
                    SendPacket);
            if (verifyResponse(Packet,SendPacket)) {
                // Takes the first answer address from reply bytes 58..61, past the echoed name,
                // type, class and the fields after them.
                return InetAddressUtil.byteToInetAddress(Packet,58);
            }
            else return null;
        }
        catch (Exception e) {
            return null;
        }
    }

    private static boolean verifyResponse(byte[] response,byte[] request) {
        // Matches the transaction ID, the name terminator at 45 and the low bytes of type and
        // class. A null reply throws here, and callers catch it.
        return ((response[0] == request[0])&&(response[1] == request[1])&&
               (response[45] == 0x00)&&(response[47] == request[47])&&
               (response[49] == request[49]));
    }

    private static byte[] getResponse(InetAddress dip,byte[] packet) {
        DatagramSocket socket = null;
        DatagramPacket send;
        DatagramPacket receive;
        int bpos=0;

        receive = new DatagramPacket(new byte[NS_MAX_PACKET_LENGTH],
                NS_MAX_PACKET_LENGTH);
        send = new DatagramPacket(packet,packet.length,dip,NETBIOS_NS_PORT);

        try {
            socket = new DatagramSocket();
            // Each call opens its own socket, and the finally block closes it on every path.
            socket.setSoTimeout(100);

            //simple loop that blindly retries on timeout
            for(;;) {
               socket.send(send);

               try {
                   socket.receive(receive);
                   break;
               }
               catch (InterruptedIOException e) {
                  // Trace: the first timeout leaves bpos at 0, so it becomes 1 and the packet is
                  // sent again; the second timeout finds bpos==1 and gives up with null.
                  if(bpos==RETRY_NB) return null;
                  bpos++;
               }
            }
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (socket != null) socket.close();
        }
        // getData returns the whole 576-byte buffer, not only the bytes received, so offsets past
        // the reply read leftover bytes from that buffer.
        return receive.getData();
    }

    /**
     * Writes 34 bytes from bufferpos: a length byte 0x20, 32 letters and a 0 terminator. Each of
     * the 16 characters (15 of name or padding, then the suffix) is split into two nibbles, each
     * written as 'A'+nibble. Example: 'D' (0x44) becomes "EE" and a space (0x20) becomes "CA".
     * Names longer than 15 characters are cut.
     */
    private static void compressName(String machine,byte suffix,byte padding,byte[] buffer,int bufferpos) {
        char ctr;
        char ch;

        int pos=bufferpos;
        buffer[pos] = 0x20;  //encoded name length
        pos++;

        for (int i=0;i<15;i++) {
            if (i<machine.length()) {
                ctr = Character.toUpperCase(machine.charAt(i));
            }
                                        // pad the name with the padding byte
            else ctr = (char)padding;
                                        // each nibble is encoded as 'A'+nibble
            ch = (char)((ctr >> 4)&0x0F);
            buffer[pos] = (byte)(ch+'A');
            pos++;
            ch = (char)(ctr&0x0F);
            buffer[pos] = (byte)(ch+'A');
            pos++;
        }
        // 16th character is the resource type suffix
        ctr = (char)suffix;
        ch = (char)((ctr >> 4)&0x0F);
        buffer[pos] = (byte)(ch+'A');
        pos++;

        ch = (char)(ctr&0x0F);
        buffer[pos] = (byte)(ch+'A');
        pos++;

        buffer[pos] = 0;
    }

    private static String binaryToHex(byte[] data,int bpos) {
        String hold;
        try {
            // A negative byte is sign-extended, so only its last two hex digits are kept, e.g.
            // 0xC0 gives "ffffffc0" and then "c0". A single digit is padded, e.g. 5 gives "05". An
            // index outside the array returns "0x00", which binaryToInt then rejects with a
            // NumberFormatException.
            hold = Integer.toHexString(data[bpos]);
            if (hold.length()==8) {
                hold = hold.substring(6,8);
            }
            else if (hold.length()==1) {
                hold = "0" + hold;
            }
        }
        catch (Exception e) {
            hold = "0x00";
        }
        return hold;
    }

    private static int binaryToInt(byte[] data,int bpos) {
        // Gives the byte as an unsigned value from 0 to 255.
        return Integer.decode("0x" + binaryToHex(data,bpos));
    }

    private static String binaryToString(byte[] data,int bpos,int len) {
        char hold;
        String buffer="";

        for (int i=bpos;i<bpos+len;i++) {
           // Each byte becomes the char with the same code, 0..255.
           hold=(char)binaryToInt(data,i);
           buffer += hold;
        }
        return buffer;
    }

    public static void main(String args[]) {
        // Prints the resolved address, or "null" when no valid reply came within the retries.
        System.out.println(resolveHost("DECC"));
    }
}
