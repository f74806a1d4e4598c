/*
 * Drives MapleSystem's entry points against TestPolicy, whose onPacket acts on the packet's TCP
 * destination port: 80 reads headers and routes, 81 tests assertions, 82 uses state, 83 counts the
 * packet and sends a frame. Before each test MapleSystem.init starts the policy by class name, and
 * userF_ gives that instance. handle feeds hex frames to handlePacket on switch 1, port 1, and the
 * tests check the returned MapleResult and the events log.
 */
package maple.core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives MapleSystem the way the runtime does, with the stand-in natives loaded.
 */
public class MapleSystemTest {

	/**
	 * What the policy does with a packet depends on its TCP destination port.
	 */
	public static class TestPolicy extends MapleFunction {
		List<String> events = new ArrayList<String>();
		long[] seen;
		boolean[] results;
		/**
		 * The hook logs the old and new value, so a write from 0 to 1 shows as "hits 0 1".
		 */
		Variable<Integer> hits = newVariable("hits", 0, Integer.class, new VariableUpdate<Integer>() {
			public void onUpdate(Integer orig_v, Integer new_v) { events.add("hits " + orig_v + " " + new_v); }
		});
		MapleSet<String> names = newSet("names", new HashSet<String>(), String.class, new SetUpdate<String>() {
			public void onInsert(String elem) { events.add("insert " + elem); }
		});
		MapleMap<String, Integer> ages = newMap("ages", String.class, Integer.class);
		int counter = newCounter("test");

		public Route onPacket(Packet p) {
			// This read is traced first, so each mode's own trace items start at index 1.
			int mode = p.tcpDst();
			if (mode == 80) {
				seen = new long[] { p.ethDst(), p.ethSrc(), p.ethType(), p.ipSrc(), p.ipDst(), p.ipDiffServ(), p.tcpSrc() };
				List<Link> path = new ArrayList<Link>();
				// ingressPort adds an INGRESS_LOCATION read, and its switch 1, port 1 become the
				// link's source.
				path.add(new Link(p.ingressPort(), new SwitchPort(2, 2)));
				return Route.route(path, new SwitchPort(2, 1), Mod.setIPDst(7));
			} else if (mode == 81) {
				// The first test holds; the second also needs TCP_SRC == 1, but the frame's source
				// port is 8080, so it fails.
				results = new boolean[] { p.satisfies(Assertion.fieldEquals(MTEnum.Field.TCP_DST, 81)),
						p.satisfies(Assertion.fieldEquals(MTEnum.Field.TCP_DST, 81), Assertion.fieldEquals(MTEnum.Field.TCP_SRC, 1)) };
			} else if (mode == 82) {
				// Expected results: true, true, false for the repeated insert, true, false for the
				// equal put (which returns before recording anything), then true.
				results = new boolean[] { hits.write(hits.read() + 1), names.insert("a"), names.insert("a"),
						ages.put("a", 1), ages.put("a", 1), ages.get("a") == 1 };
			} else if (mode == 83) {
				// Both land in this run's result: sendFrame queues the frame there while tracing
				// instead of sending it.
				countPacket(counter);
				sendFrame(new byte[] { 1, 2 }, new SwitchPort(1, 1));
			}
			return Route.nullRoute;
		}

		protected void onSwitchUp(long switchID) { events.add("up " + switchID); }
		protected void onSwitchDown(long switchID) { events.add("down " + switchID); }
		protected void onLinksUp(List<Link> links) { events.add("links " + links.size()); }
		protected void onLinkDown(Link link) { events.add("link down " + link.source.switchID); }
		protected void onPortStats(SwitchPort port, PortStats stats) { events.add("stats " + stats.rx_bytes); }

		// Like a discovery probe, a frame goes out of each new edge port.
		protected void onEdgePortAdded(SwitchPort port) {
			events.add("edge " + port.switchID + ":" + port.portID);
			// This runs outside packet handling, so the frame goes straight to MapleSystem.
			sendFrame(new byte[] { 3 }, port);
		}
	}

	TestPolicy policy;

	@BeforeClass
	public static void loadRuntime() {
		Driver.load();
	}

	@Before
	public void init() throws Exception {
		MapleSystem.init(TestPolicy.class.getName(), 0);
		policy = (TestPolicy) MapleSystem.userF_;
	}

	// An IPv4/TCP frame from 10.0.0.1:8080 to 10.0.0.2 with TOS 0xb8.
	static String tcp(int dstPort) {
		// The port is the last four hex digits, so tcp(80) ends in 0050.
		return "000000000002000000000001080045b8002800000000400600000a0000010a0000021f90" + String.format("%04x", dstPort);
	}

	static MapleResult handle(String hex, int isSpec) throws Exception {
		byte[] data = Driver.hex(hex);
		return MapleSystem.handlePacket(data, data.length, isSpec, 1, 1);
	}

	static List<TraceItem> reads(MTEnum.Field... fields) {
		List<TraceItem> items = new ArrayList<TraceItem>();
		for (MTEnum.Field f : fields) items.add(TraceItem.readTraceItem(f));
		return items;
	}

	@Test
	public void initLoadsOnlyPolicies() throws Exception {
		try {
			// A missing class gives ClassNotFoundException and a class that is not a MapleFunction
			// gives ClassCastException; neither replaces the running policy.
			MapleSystem.init("maple.core.NoSuchPolicy", 0);
			fail();
		} catch (ClassNotFoundException e) { }
		try {
			MapleSystem.init("java.lang.String", 0);
			fail();
		} catch (ClassCastException e) { }
		assertSame(policy, MapleSystem.userF_);
	}

	@Test
	public void packetReadsAreTracedAndRouteComesBack() throws Exception {
		MapleResult r = handle(tcp(80), 0);
		// 0xb8 >> 2 is 46, because Ethernet stores the TOS byte shifted right by two.
		assertArrayEquals(new long[] { 2, 1, 0x0800, 0x0a000001, 0x0a000002, 0xb8 >> 2, 8080 }, policy.seen);
		// Nine items in read order: TCP_DST, the seven header reads, then INGRESS_LOCATION.
		assertEquals(reads(MTEnum.Field.TCP_DST, MTEnum.Field.ETH_DST, MTEnum.Field.ETH_SRC, MTEnum.Field.ETH_TYPE,
				MTEnum.Field.IP_SRC, MTEnum.Field.IP_DST, MTEnum.Field.IP_DIFFSERV, MTEnum.Field.TCP_SRC,
				MTEnum.Field.INGRESS_LOCATION), r.items_);
		Route route = (Route) r.getRoute();
		assertEquals(Arrays.asList(new Link(new SwitchPort(1, 1), new SwitchPort(2, 2))), route.getLinks());
		assertEquals(Arrays.asList(new SwitchPort(2, 1)), route.getEndPoints());
		assertEquals(Mod.ModType.SET_IP_DST.ordinal(), route.routeMods[0].modType);
		assertFalse(r.invalidSpec);
	}

	@Test
	public void headersParsePerEthernetType() throws Exception {
		// VLAN priority 5, VLAN 10, carrying ARP from 10.0.0.1 for 10.0.0.2
		Ethernet arp = new Ethernet(Driver.hex("000000000002000000000001" + "8100a00a" + "0806"
				+ "0001080006040001" + "0000000000010a000001" + "0000000000000a000002"), 46);
		// Tag 0xa00a gives priority 0xa00a >> 13 = 5 and VLAN 0xa00a & 0xFFF = 10.
		assertEquals(5, arp.field(MTEnum.Field.ETH_PRIO));
		assertEquals(10, arp.field(MTEnum.Field.ETH_VLAN));
		assertEquals(0x0806, arp.field(MTEnum.Field.ETH_TYPE));
		// The ARP body starts at 18, so the IPs sit at 32 and 42; 46 bytes is exactly the 18 + 28
		// that need asks for.
		assertEquals(0x0a000001, arp.field(MTEnum.Field.ARP_IP_SENDER));
		assertEquals(0x0a000002, arp.field(MTEnum.Field.ARP_IP_TARGET));
		assertEquals(0, arp.field(MTEnum.Field.IP_SRC));
		// UDP after an IP header of 6 words, options included
		Ethernet udp = new Ethernet(Driver.hex("000000000002000000000001" + "0800" + "46000020000000004011"
				+ "00000a0000010a000002" + "00000000" + "00350400"), 42);
		// A header length of 6 words is 24 bytes, so the ports start at 38 and need asks for all
		// 42 bytes.
		assertEquals(53, udp.field(MTEnum.Field.UDP_SRC));
		assertEquals(1024, udp.field(MTEnum.Field.UDP_DST));
		assertEquals(0, udp.field(MTEnum.Field.TCP_DST));
		try {
			// Twelve bytes fail need(14), and handlePacket lets the exception out.
			handle("000000000002000000000001", 0);
			fail();
		} catch (PacketParsingException e) { }
		try {
			// An IPv4 header cut short
			new Ethernet(Driver.hex(tcp(80)), 30);
			fail();
		} catch (PacketParsingException e) { }
	}

	@Test
	public void satisfiesTestsEveryAssertAndTracesThem() throws Exception {
		MapleResult r = handle(tcp(81), 0);
		assertTrue(policy.results[0]);
		assertFalse(policy.results[1]);
		// Item 0 is the TCP_DST read, item 1 the single assert and item 2 the pair.
		assertEquals(TraceItem.assertTraceItem(MTEnum.Field.TCP_DST, 81), r.items_.get(1));
		assertEquals(2, r.items_.get(2).packetAsserts.length);
	}

	@Test
	public void speculativeWriteIsInvalid() throws Exception {
		MapleResult r = handle(tcp(82), 1);
		// hits.write is the first change, so the run stops there as invalidSpec with no value or
		// hook changed.
		assertTrue(r.invalidSpec);
		assertEquals(Integer.valueOf(0), policy.hits.read());
		assertTrue(policy.events.isEmpty());
	}

	@Test
	public void topologyChangesReachCallbacks() throws Exception {
		MapleSystem.addSwitch(1);
		MapleSystem.addSwitch(2);
		// The final argument 1 adds both directions in one callback, logged as "links 2".
		MapleSystem.addLink(1, 2, 2, 2, 1);
		MapleSystem.addEdgePort(1, 1);
		MapleSystem.addEdgePort(2, 1);
		assertEquals(2, policy.links.size());
		MapleSystem.deleteLink(1, 2, 2, 2);
		assertEquals(new HashSet<Link>(Arrays.asList(new Link(new SwitchPort(2, 2), new SwitchPort(1, 2)))), policy.links);
		// Dropping port 1:2 takes the remaining 2:2 to 1:2 link with it, and no callback is
		// logged.
		MapleSystem.removePort(1, 2);
		assertTrue(policy.links.isEmpty());
		MapleSystem.addLink(1, 2, 2, 2, 0);
		// The switch's links and edge port 2:1 go too; only "down 2" is logged.
		MapleSystem.deleteSwitch(2);
		assertEquals(new HashSet<Long>(Arrays.asList(1L)), policy.switches);
		assertTrue(policy.links.isEmpty());
		assertEquals(new HashSet<SwitchPort>(Arrays.asList(new SwitchPort(1, 1))), policy.edgePorts);
		assertEquals(Arrays.asList("up 1", "up 2", "links 2", "edge 1:1", "edge 2:1", "link down 1", "links 1", "down 2"),
				policy.events);
	}

	@Test
	public void stateFromPolicyIsTraced() throws Exception {
		MapleResult r = handle(tcp(82), 0);
		assertTrue(Arrays.equals(new boolean[] { true, true, false, true, false, true }, policy.results));
		assertEquals(Arrays.asList("hits 0 1", "insert a"), policy.events);
		assertEquals(TraceItem.readState(policy.hits.vid_, "{}", "0"), r.items_.get(1));
		assertEquals(TraceItem.writeState(policy.hits.vid_, "{}", "1"), r.items_.get(2));
		// The repeated insert and put add no items, so the get is item 5.
		assertEquals(TraceItem.writeState(policy.names.vid_, "\"a\"", "true"), r.items_.get(3));
		assertEquals(TraceItem.writeState(policy.ages.vid_, "\"a\"", "1"), r.items_.get(4));
		assertEquals(TraceItem.readState(policy.ages.vid_, "\"a\"", "1"), r.items_.get(5));
	}

	@Test
	public void stateFromRuntimeIsApplied() throws Exception {
		assertTrue(MapleSystem.writeVariable("hits", "5"));
		assertEquals(Integer.valueOf(5), policy.hits.read());
		assertTrue(MapleSystem.insertSet("names", "\"b\""));
		assertTrue(policy.names.contains("b"));
		assertTrue(MapleSystem.deleteSet("names", "\"b\""));
		assertFalse(policy.names.contains("b"));
		assertTrue(MapleSystem.insertMap("ages", "\"b\"", "2"));
		assertEquals(Integer.valueOf(2), policy.ages.get("b"));
		assertTrue(MapleSystem.deleteMap("ages", "\"b\""));
		assertNull(policy.ages.get("b"));
		// MapleMap echoes changes back to MapleSystem only while this flag is off.
		assertFalse(MapleSystem.isRuntimeStateUpdate());
		// Unknown names give false.
		assertFalse(MapleSystem.writeVariable("nope", "1"));
		assertFalse(MapleSystem.insertSet("nope", "1"));
		assertFalse(MapleSystem.deleteSet("nope", "1"));
		assertFalse(MapleSystem.insertMap("nope", "1", "1"));
		assertFalse(MapleSystem.deleteMap("nope", "1"));
	}

	@Test
	public void countersAndPortStatsReachPolicy() throws Exception {
		MapleResult r = handle(tcp(83), 0);
		assertArrayEquals(new int[] { policy.counter }, r.getCounters());
		// The third argument, 300, is read back as the bytes.
		MapleSystem.updateCounter(policy.counter, 3, 300);
		assertEquals(300, policy.counterStats(policy.counter).bytes);
		// The arguments after switch and port are rx packets, tx packets, rx bytes and tx bytes,
		// so rx_bytes is 3, logged as "3.0".
		MapleSystem.updatePortCounter(1, 1, 1, 2, 3, 4);
		assertEquals(Arrays.asList("stats 3.0"), policy.events);
	}

	@Test
	public void timerRunsItsTaskByItsId() throws Exception {
		final List<String> ran = new ArrayList<String>();
		long id = policy.setTimer(new TimerTask() {
			public void run() { ran.add("ran"); }
		}, 100);
		// An id without a timer runs nothing.
		MapleSystem.timerExpired(id + 1);
		assertTrue(ran.isEmpty());
		MapleSystem.timerExpired(id);
		assertEquals(Arrays.asList("ran"), ran);
	}

	@Test
	public void framesGoWithResultOnlyWhileTracing() throws Exception {
		MapleResult r = handle(tcp(83), 0);
		assertEquals(1, r.getFramesToSend().length);
		assertArrayEquals(new byte[] { 1, 2 }, r.frames_to_send.get(0).payload);
		// r is the policy's reused result_; the edge-port callback sends outside tracing, so r
		// keeps one frame.
		MapleSystem.addSwitch(1);
		MapleSystem.addEdgePort(1, 1);
		assertEquals(1, r.frames_to_send.size());
	}
}
