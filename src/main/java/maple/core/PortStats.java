/*
 * Holds receive and transmit packet and byte totals for one port, as doubles. The constructor
 * takes packets before bytes, unlike the order the fields are declared in.
 */
package maple.core;

public class PortStats {

	public double rx_bytes;
	public double tx_bytes;
	public double rx_packets;
	public double tx_packets;
		
	PortStats(double rx_packets, double tx_packets, double rx_bytes, double tx_bytes) {
		this.rx_packets = rx_packets;
		this.tx_packets = tx_packets;
		this.rx_bytes = rx_bytes;
		this.tx_bytes = tx_bytes;
	}
	
	@Override
    public String toString()
    {
        return "PortStats [ rx_packets=" + this.rx_packets + ", tx_packets=" + this.tx_packets +
               ", rx_bytes=" + this.rx_bytes + ", tx_bytes=" + this.tx_bytes + "]";
    }
}
