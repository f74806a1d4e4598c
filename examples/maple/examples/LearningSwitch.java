package maple.examples;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import maple.core.Assertion;
import maple.core.Link;
import maple.core.MTEnum;
import maple.core.MapleFunction;
import maple.core.MapleMap;
import maple.core.MapleSet;
import maple.core.Packet;
import maple.core.Route;
import maple.core.SetUpdate;
import maple.core.SwitchPort;
import maple.core.Variable;
import maple.core.VariableUpdate;

/**
 * An example policy. It learns where hosts are from their source MACs, drops packets from blocked
 * MACs, sends a known destination over the link between its switch and the host's, and floods an
 * unknown one to the edge ports. It counts the IPv4 packets and the packets it handled.
 */
public class LearningSwitch extends MapleFunction {

	MapleMap<Long, SwitchPort> hosts = newMap("hosts", Long.class, SwitchPort.class);
	MapleSet<Long> blocked = newSet("blocked", new HashSet<Long>(), Long.class, new SetUpdate<Long>());
	Variable<Integer> handled = newVariable("handled", 0, Integer.class, new VariableUpdate<Integer>());
	int ipCounter = newCounter("ipv4");

	@Override
	public Route onPacket(Packet p) {
		long src = p.ethSrc();
		if (blocked.contains(src))
			return Route.nullRoute;
		SwitchPort at = p.ingressPort();
		hosts.put(src, at);
		handled.write(handled.read() + 1);
		if (p.satisfies(Assertion.fieldEquals(MTEnum.Field.ETH_TYPE, 0x0800)))
			countPacket(ipCounter);

		SwitchPort dst = hosts.get(p.ethDst());
		List<Link> path = new LinkedList<Link>();
		if (dst == null) {
			// Flood over the links out of this switch to every other edge port.
			for (Link l : links)
				if (l.source.switchID == at.switchID) path.add(l);
			List<SwitchPort> ports = new LinkedList<SwitchPort>(edgePorts);
			ports.remove(at);
			return Route.route(path, ports);
		}
		// The example network is two switches, so another switch is one link away.
		for (Link l : links)
			if (l.source.switchID == at.switchID && l.target.switchID == dst.switchID) path.add(l);
		return Route.route(path, dst);
	}
}
