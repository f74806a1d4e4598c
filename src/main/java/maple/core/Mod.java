/*
 * Builds packet-modification actions as a numeric kind plus one long argument; each factory stores
 * its ModType ordinal cast to short, and stripVLAN passes argument 0. Because the kind is the
 * ordinal, reordering or inserting ModType constants changes the numbers stored in modType.
 */
package maple.core;

public class Mod {

	enum ModType {
		SET_ETH_SRC,
		SET_ETH_DST,
		SET_IP_SRC,
		SET_IP_DST,
		SET_VLAN,
		SET_VLAN_PRIO,
		STRIP_VLAN,
		SET_IP_TOS,
		SET_TP_SRC,
		SET_TP_DST,
	}

	short modType;
	long arg;

	public static Mod setEthSrc(long src) {
		return new Mod((short) ModType.SET_ETH_SRC.ordinal(), src);
	}

	public static Mod setEthDst(long dst) {
		return new Mod((short) ModType.SET_ETH_DST.ordinal(), dst);
	}

	/**
	 * An int argument widens to long with sign extension, so an address such as 0x80000000 is
	 * stored as a negative long.
	 */
	public static Mod setIPSrc(int src) {
		return new Mod((short) ModType.SET_IP_SRC.ordinal(), src);
	}

	public static Mod setIPDst(int dst) {
		return new Mod((short) ModType.SET_IP_DST.ordinal(), dst);
	}

	public static Mod setVLAN(int vlan) {
		return new Mod((short) ModType.SET_VLAN.ordinal(), vlan);
	}

	public static Mod setVLANPriority(int prio) {
		return new Mod((short) ModType.SET_VLAN_PRIO.ordinal(), prio);
	}

	public static Mod stripVLAN() {
		return new Mod((short) ModType.STRIP_VLAN.ordinal(), 0);
	}

	public static Mod setIPTypeOfService(int tos) {
		return new Mod((short) ModType.SET_IP_TOS.ordinal(), tos);
	}

	public static Mod setTransportSrc(int src) {
		return new Mod((short) ModType.SET_TP_SRC.ordinal(), src);
	}

	public static Mod setTransportDst(int dst) {
		return new Mod((short) ModType.SET_TP_DST.ordinal(), dst);
	}


	Mod(short modType, long arg) {
		this.modType = modType;
		this.arg = arg;
	}

}
