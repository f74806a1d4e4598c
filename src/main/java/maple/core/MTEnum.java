package maple.core;

/**
 * Trace codes. Trace items store these by ordinal, so the order is shared with the runtime.
 */
public class MTEnum {

	public enum Op {
		READ,
		ASSERT
	}

	public enum Field {
		INGRESS_LOCATION,
		EXTERNAL,
		ETH_TYPE,
		ETH_PRIO,
		ETH_VLAN,
		ETH_SRC,
		ETH_DST,
		IP_SRC,
		IP_DST,
		IP_DIFFSERV,
		TCP_SRC,
		UDP_SRC,
		TCP_DST,
		UDP_DST,
		ARP_IP_SENDER,
		ARP_IP_TARGET
	}
}
