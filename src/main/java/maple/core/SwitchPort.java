/*
 * Identifies a port on a switch by switch id and port number, with equality, hashing and ordering
 * all based on these two values; ordering sorts by switch id, then by port.
 */
package maple.core;

public class SwitchPort implements Comparable<SwitchPort>{
	public long switchID;
	public int portID;

	public SwitchPort() {
		this.switchID = 0;
		this.portID = 0;
	}

	public SwitchPort(long id, int portID) {
		this.switchID = id;
		this.portID = portID;
	}

	@Override
	public String toString() {
		return "SwitchPort [id=" + this.switchID + ", port=" + this.portID + "]";
	}

	public long getSwitch() { return switchID; }
	public int getPort() { return portID; }

	@Override
	public int hashCode() {
		int result = 1;
		// The cast keeps only the low 32 bits of switchID, so ids differing only above bit 31 hash
		// alike while staying unequal.
		result = 5557 * result + (int)this.switchID;
		result = 5557 * result + this.portID;
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (null == o)
			return false;
		SwitchPort port = (SwitchPort)o;
		return this.switchID == port.switchID && this.portID == port.portID;
	}

	@Override
	public int compareTo(SwitchPort o) {
		if (this.switchID < o.switchID)
			return -1;
		if (this.switchID == o.switchID) {
			if (this.portID < o.portID)
				return -1;
			else if (this.portID == o.portID)
				return 0;
			else
				return 1;
		}
		return 1;
	}


};
