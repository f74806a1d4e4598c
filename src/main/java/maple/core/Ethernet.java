package maple.core;

import java.util.Arrays;

/**
 * A received Ethernet frame, parsed once. Header fields the frame does not carry read as 0.
 */
public class Ethernet {

	public final byte[] data;
	private long[] fields = new long[MTEnum.Field.values().length];

	public Ethernet(byte[] packetData, int length) throws PacketParsingException {
		// Copied, because the packet buffer is reused for the next packet.
		data = Arrays.copyOf(packetData, length);
		need(14, "Ethernet");
		set(MTEnum.Field.ETH_DST, 0, 6);
		set(MTEnum.Field.ETH_SRC, 6, 6);
		long type = number(12, 2);
		int offset = 14;
		// A VLAN tag: priority and VLAN id, then the real type.
		if (type == 0x8100) {
			need(18, "VLAN");
			long tci = number(14, 2);
			fields[MTEnum.Field.ETH_PRIO.ordinal()] = tci >> 13;
			fields[MTEnum.Field.ETH_VLAN.ordinal()] = tci & 0xFFF;
			type = number(16, 2);
			offset = 18;
		}
		fields[MTEnum.Field.ETH_TYPE.ordinal()] = type;
		if (type == 0x0800) {
			need(offset + 20, "IPv4");
			fields[MTEnum.Field.IP_DIFFSERV.ordinal()] = number(offset + 1, 1) >> 2;
			set(MTEnum.Field.IP_SRC, offset + 12, 4);
			set(MTEnum.Field.IP_DST, offset + 16, 4);
			long protocol = number(offset + 9, 1);
			// The transport ports follow the IP header, whose length is in 32-bit words.
			int l4 = offset + (data[offset] & 0x0F) * 4;
			if (protocol == 6 || protocol == 17) {
				need(l4 + 4, protocol == 6 ? "TCP" : "UDP");
				set(protocol == 6 ? MTEnum.Field.TCP_SRC : MTEnum.Field.UDP_SRC, l4, 2);
				set(protocol == 6 ? MTEnum.Field.TCP_DST : MTEnum.Field.UDP_DST, l4 + 2, 2);
			}
		} else if (type == 0x0806) {
			need(offset + 28, "ARP");
			set(MTEnum.Field.ARP_IP_SENDER, offset + 14, 4);
			set(MTEnum.Field.ARP_IP_TARGET, offset + 24, 4);
		}
	}

	/**
	 * @return the value of the header field, or 0 if the frame has no such header
	 */
	public long field(MTEnum.Field field) {
		return fields[field.ordinal()];
	}

	private void need(int length, String header) throws PacketParsingException {
		if (data.length < length)
			throw new PacketParsingException(header + " header needs " + length + " bytes, frame has "
					+ data.length);
	}

	private void set(MTEnum.Field field, int offset, int size) {
		fields[field.ordinal()] = number(offset, size);
	}

	// Reads size bytes at offset as an unsigned big-endian number.
	private long number(int offset, int size) {
		long n = 0;
		for (int i = offset; i < offset + size; i++) n = (n << 8) | U8.f(data[i]);
		return n;
	}
}
