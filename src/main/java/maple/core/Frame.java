package maple.core;

/**
 * A frame that the policy sends out of the given ports.
 */
public class Frame {
	byte[] payload;
	SwitchPort[] outPorts;

	Frame(byte[] payload, SwitchPort[] outPorts) {
		this.payload = payload;
		this.outPorts = outPorts;
	}
}
