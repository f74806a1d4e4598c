/*
 * Holds a packet count and a byte count, and prints both in toString.
 */
package maple.core;

public class FlowStats {

	public long packets;
	public long bytes;

	FlowStats(long packets, long bytes) {
		this.packets = packets;
		this.bytes = bytes;
	}

	@Override
    public String toString()
    {
        return "FlowStats [ packets=" + this.packets + ", bytes=" + this.bytes + "]";
    }
}
