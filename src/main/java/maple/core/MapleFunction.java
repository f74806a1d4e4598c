package maple.core;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

/**
 * The base of a policy. MapleSystem.init makes one by class name, so a policy needs a public
 * no-arg constructor. onPacket decides the route of each packet; what it reads is traced in
 * result_.
 */
public abstract class MapleFunction {

	MapleResult result_ = new MapleResult();
	private Ethernet frame_;
	private boolean speculative_;

	/* The topology, kept up to date by MapleSystem before each callback. */
	protected Set<Long> switches = new HashSet<Long>();
	protected Set<Link> links = new HashSet<Link>();
	protected Set<SwitchPort> edgePorts = new HashSet<SwitchPort>();

	/**
	 * The policy.
	 * @param p the packet; valid only during this call
	 * @return the route the packet takes
	 */
	public abstract Route onPacket(Packet p);

	/**
	 * A PacketParsingException leaves result_ as it was and goes on up to the runtime.
	 */
	MapleResult base_handle_packet(Packet packet, boolean speculative) throws PacketParsingException {
		speculative_ = speculative;
		packet.fun_ = this;
		frame_ = new Ethernet(packet.packetData, packet.packetDataLen);
		result_.clear();
		try {
			result_.setRoute(onPacket(packet));
		} catch (InvalidSpeculationException e) {
			result_.invalidSpec = true;
		}
		return result_;
	}

	/***************************************
	 * Packet fields, each read traced
	 *****************************************/
	private long read(MTEnum.Field field) {
		result_.append(TraceItem.readTraceItem(field));
		return frame_.field(field);
	}

	short ethType() { return (short) read(MTEnum.Field.ETH_TYPE); }
	byte ethPrio() { return (byte) read(MTEnum.Field.ETH_PRIO); }
	short ethVlan() { return (short) read(MTEnum.Field.ETH_VLAN); }
	long ethSrc() { return read(MTEnum.Field.ETH_SRC); }
	long ethDst() { return read(MTEnum.Field.ETH_DST); }
	int ipSrc() { return (int) read(MTEnum.Field.IP_SRC); }
	int ipDst() { return (int) read(MTEnum.Field.IP_DST); }
	byte ipDiffServ() { return (byte) read(MTEnum.Field.IP_DIFFSERV); }
	int tcpSrc() { return (int) read(MTEnum.Field.TCP_SRC); }
	int udpSrc() { return (int) read(MTEnum.Field.UDP_SRC); }
	int tcpDst() { return (int) read(MTEnum.Field.TCP_DST); }
	int udpDst() { return (int) read(MTEnum.Field.UDP_DST); }
	int arpIpSender() { return (int) read(MTEnum.Field.ARP_IP_SENDER); }
	int arpIpTarget() { return (int) read(MTEnum.Field.ARP_IP_TARGET); }

	boolean satisfies(Assertion a) {
		result_.append(TraceItem.assertTraceItem(a.asserts));
		for (Assert as : a.asserts) {
			if (frame_.field(as.field) != as.value)
				return false;
		}
		return true;
	}

	Ethernet getFrame() {
		result_.didReadFrame = true;
		return frame_;
	}

	/***************************************
	 * Tracing
	 *****************************************/
	boolean isTracing() { return MapleSystem.isTracing(); }

	boolean isSpec() { return speculative_; }

	void recordReadDependency(long vid, String key, String val) {
		if (isTracing()) result_.append(TraceItem.readState(vid, key, val));
	}

	void recordWriteDependency(long vid, String key, String val) {
		if (isTracing()) result_.append(TraceItem.writeState(vid, key, val));
	}

	/***************************************
	 * Topology, changed by MapleSystem
	 *****************************************/
	void addSwitch(long switchID) { switches.add(switchID); }

	// Links and edge ports of the switch go with it.
	void deleteSwitch(long switchID) {
		switches.remove(switchID);
		for (Iterator<Link> i = links.iterator(); i.hasNext(); ) {
			Link l = i.next();
			if (l.source.switchID == switchID || l.target.switchID == switchID) i.remove();
		}
		for (Iterator<SwitchPort> i = edgePorts.iterator(); i.hasNext(); ) {
			if (i.next().switchID == switchID) i.remove();
		}
	}

	void addLinks(List<Link> ls) { links.addAll(ls); }

	void deleteLink(Link l) { links.remove(l); }

	void addEdgePort(SwitchPort port) { edgePorts.add(port); }

	// The edge port and the links at it go.
	void removePort(long switchID, int port) {
		SwitchPort sp = new SwitchPort(switchID, port);
		edgePorts.remove(sp);
		for (Iterator<Link> i = links.iterator(); i.hasNext(); ) {
			Link l = i.next();
			if (l.source.equals(sp) || l.target.equals(sp)) i.remove();
		}
	}

	/**
	 * @return true if every edge port is on a switch that is up
	 */
	boolean endpointsValid() {
		for (SwitchPort p : edgePorts) {
			if (!switches.contains(p.switchID))
				return false;
		}
		return true;
	}

	/***************************************
	 * Callbacks, for policies to override. The topology is already changed when they run.
	 *****************************************/
	protected void onSwitchUp(long switchID) { }
	protected void onSwitchDown(long switchID) { }
	protected void onLinksUp(List<Link> links) { }
	protected void onLinkDown(Link link) { }
	protected void onEdgePortAdded(SwitchPort port) { }
	protected void onPortStats(SwitchPort port, PortStats stats) { }

	/***************************************
	 * State, registered with the runtime under its name
	 *****************************************/
	protected <T> Variable<T> newVariable(String name, T initialVal, Type type, VariableUpdate<T> hook) {
		Variable<T> v = new Variable<T>(this, name, initialVal, type, false, hook);
		v.vid_ = MapleSystem.registerVariable(name, type.getTypeName(), isSpec());
		MapleSystem.variableMap.put(name, v);
		return v;
	}

	protected <T> MapleSet<T> newSet(String name, Set<T> initialValues, Type type, SetUpdate<T> hook) {
		MapleSet<T> s = new MapleSet<T>(this, name, initialValues, type, hook);
		s.vid_ = MapleSystem.registerSet(name, isSpec());
		MapleSystem.setMap.put(name, s);
		return s;
	}

	protected <K, V> MapleMap<K, V> newMap(String name, Type keyType, Type valueType) {
		MapleMap<K, V> m = new MapleMap<K, V>(this, name, keyType, valueType);
		m.vid_ = MapleSystem.registerMap(name, isSpec());
		MapleSystem.mapMap.put(name, m);
		return m;
	}

	/***************************************
	 * Frames, counters and timers
	 *****************************************/

	/**
	 * While a packet is handled the frame goes out with its result; otherwise it is sent at once.
	 */
	protected void sendFrame(byte[] payload, SwitchPort... outPorts) {
		Frame frame = new Frame(payload, outPorts);
		if (isTracing())
			result_.frames_to_send.add(frame);
		else
			MapleSystem.sendFrame(frame);
	}

	protected int newCounter(String key) { return MapleSystem.registerCounter(key); }

	/**
	 * Counts the packet being handled under the counter.
	 */
	protected void countPacket(int counterId) { result_.counters.add(counterId); }

	/**
	 * @return the last stats the runtime gave for the counter, or null
	 */
	protected FlowStats counterStats(int counterId) { return MapleSystem.counterMap.get(counterId); }

	protected void deleteCounter(int counterId) { MapleSystem.deleteCounter(counterId); }

	/**
	 * @return the timer's id, which MapleSystem.timerExpired gets when the task is due
	 */
	protected long setTimer(TimerTask task, long delay) { return MapleSystem.registerTimer(task, delay); }
}
