package maple.core;

/**
 * A received packet. Every field accessor goes through fun_, so fun_ must be set before any of
 * them is called.
 */
public class Packet {

	MapleFunction fun_;
	byte[] packetData;
	int packetDataLen;
	SwitchPort ingressLocation;

	/**
	 * Fixed capacity. MapleSystem.handlePacket copies packetDataLen bytes into this buffer, so
	 * longer packets do not fit.
	 */
	private final int MAX_PACKET_SIZE = 2048;

	public Packet() {
		// The buffer is allocated once. Because one Packet is reused, bytes beyond packetDataLen
		// may still hold an earlier packet.
		packetData = new byte[MAX_PACKET_SIZE];
		packetDataLen = 0;
	}

	/**
	 * @return the type of encapsulated packet
	 */
	public final short ethType() { return fun_.ethType(); }

	/**
	 * Check if a packet satisfies a specific set of assertions
	 * @param a the assertions to be checked
	 * @return true if and only if the packet satisfies all assertions in the set
	 */
	public boolean satisfies(Assertion a) { return fun_.satisfies(a); }

	/**
	 * Check if a packet satisfies a specific set of assertions
	 * @param assertions the set of assertions to be checked
	 * @return true if and only if the packet satisfies all assertions in the set
	 */
	public boolean satisfies(Assertion... assertions) { return fun_.satisfies(Assertion.all(assertions)); }

	/**
	 * Records a read of the ingress location in the trace.
	 *
	 * @return the ingress location of this packet
	 */
	public final SwitchPort ingressPort() {
		// Every call appends an INGRESS_LOCATION read to the current result's trace, so the
		// outcome is tied to the ingress port. fun_.result_ must be non-null here.
		this.fun_.result_.append(TraceItem.readTraceItem(MTEnum.Field.INGRESS_LOCATION));
		return this.ingressLocation;
	}

	/**
	 * @return the Ethernet priority if available
	 */
	public final byte ethPrio() { return fun_.ethPrio(); }

	/**
	 * @return the Ethernet VLAN if available
	 */
	public final short ethVlan() { return fun_.ethVlan(); }

	/**
	 * @return Ethernet source address if available
	 */
	public final long ethSrc() { return fun_.ethSrc(); }

	/**
	 * @return Ethernet destination address if available
	 */
	public final long ethDst() { return fun_.ethDst(); }

	/**
	 * @return IP source address if Ethernet type is IP
	 */
	public final int ipSrc() { return fun_.ipSrc(); }

	/**
	 * @return IP destination address if Ethernet type is IP
	 */
	public final int ipDst() { return fun_.ipDst(); }

	/**
	 * @return IP differential services if Ethernet type is IP
	 */
	public final byte ipDiffServ() { return fun_.ipDiffServ(); }

	/**
	 * @return TCP source port number if encapsulates TCP/IP packet
	 */
	public final int tcpSrc() { return fun_.tcpSrc(); }

	/**
	 * @return UDP source port number if encapsulates UDP/IP packet
	 */
	public final int udpSrc() { return fun_.udpSrc(); }

	/**
	 * @return TCP destination port number if encapsulates TCP/IP packet
	 */
	public final int tcpDst() { return fun_.tcpDst(); }

	/**
	 * @return UDP destination port number if encapsulates UDP/IP packet
	 */
	public final int udpDst() { return fun_.udpDst(); }

	/**
	 * @return IP source address of ARP message
	 */
	public final int arpIpSender() { return fun_.arpIpSender(); }

	/**
	 * @return IP destination address of ARP message
	 */
	public final int arpIpTarget() { return fun_.arpIpTarget(); }

	/**
	 * @return the full Ethernet frame
	 */
	public final Ethernet getFrame() { return fun_.getFrame(); }
}
