/*
 * Stand-in for the native runtime, which embeds the JVM, calls MapleSystem's entry points and
 * commands the switches. It loads the stand-in natives (stubs/runtime.c), starts a policy, and
 * plays an events file through MapleSystem, printing what comes back.
 */
package maple.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

public class Driver {

	/**
	 * Loads the stand-in natives that the build writes to target/.
	 */
	static void load() {
		System.load(new File("target/libmaplestub.so").getAbsolutePath());
	}

	/**
	 * Usage: Driver policyClassName eventsFile [debugLevel]
	 */
	public static void main(String[] args) throws Exception {
		load();
		MapleSystem.init(args[0], args.length > 2 ? Integer.parseInt(args[2]) : 0);
		BufferedReader in = new BufferedReader(new FileReader(args[1]));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				// '#' starts a comment.
				String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
				if (w[0].length() == 0)
					continue;
				System.out.println("> " + line);
				run(w);
			}
		} finally {
			in.close();
		}
	}

	static void run(String[] w) throws Exception {
		String c = w[0];
		if (c.equals("switch-up")) {
			MapleSystem.addSwitch(Long.parseLong(w[1]));
		} else if (c.equals("switch-down")) {
			MapleSystem.deleteSwitch(Long.parseLong(w[1]));
		} else if (c.equals("link-up")) {
			// link-up switch port switch port [both]
			MapleSystem.addLink(Long.parseLong(w[1]), Integer.parseInt(w[2]),
					Long.parseLong(w[3]), Integer.parseInt(w[4]), w.length > 5 && w[5].equals("both") ? 1 : 0);
		} else if (c.equals("link-down")) {
			MapleSystem.deleteLink(Long.parseLong(w[1]), Integer.parseInt(w[2]),
					Long.parseLong(w[3]), Integer.parseInt(w[4]));
		} else if (c.equals("edge-port")) {
			MapleSystem.addEdgePort(Long.parseLong(w[1]), Integer.parseInt(w[2]));
		} else if (c.equals("remove-port")) {
			MapleSystem.removePort(Long.parseLong(w[1]), Integer.parseInt(w[2]));
		} else if (c.equals("packet")) {
			// packet switch port hex [spec]
			byte[] data = hex(w[3]);
			try {
				print(MapleSystem.handlePacket(data, data.length, w.length > 4 && w[4].equals("spec") ? 1 : 0,
						Long.parseLong(w[1]), Integer.parseInt(w[2])));
			} catch (PacketParsingException e) {
				System.out.println("  PacketParsingException: " + e.getMessage());
			}
		} else if (c.equals("counter")) {
			MapleSystem.updateCounter(Integer.parseInt(w[1]), Long.parseLong(w[2]), Long.parseLong(w[3]));
		} else if (c.equals("port-stats")) {
			// port-stats switch port rx_packets tx_packets rx_bytes tx_bytes
			MapleSystem.updatePortCounter(Long.parseLong(w[1]), Integer.parseInt(w[2]),
					Double.parseDouble(w[3]), Double.parseDouble(w[4]),
					Double.parseDouble(w[5]), Double.parseDouble(w[6]));
		} else if (c.equals("timer")) {
			MapleSystem.timerExpired(Long.parseLong(w[1]));
		} else if (c.equals("write-variable")) {
			System.out.println("  -> " + MapleSystem.writeVariable(w[1], w[2]));
		} else if (c.equals("insert-set")) {
			System.out.println("  -> " + MapleSystem.insertSet(w[1], w[2]));
		} else if (c.equals("delete-set")) {
			System.out.println("  -> " + MapleSystem.deleteSet(w[1], w[2]));
		} else if (c.equals("insert-map")) {
			System.out.println("  -> " + MapleSystem.insertMap(w[1], w[2], w[3]));
		} else if (c.equals("delete-map")) {
			System.out.println("  -> " + MapleSystem.deleteMap(w[1], w[2]));
		} else {
			throw new IllegalArgumentException("unknown command: " + c);
		}
	}

	static void print(MapleResult r) {
		Route route = (Route) r.getRoute();
		if (route != null) {
			System.out.println("  route links: " + route.getLinks());
			System.out.println("  route endpoints: " + route.getEndPoints());
			for (Mod m : route.routeMods)
				System.out.println("  route mod: " + Mod.ModType.values()[m.modType] + " " + m.arg);
		}
		for (TraceItem t : r.getTraceItems()) {
			if (t.trace_op_ == MTEnum.Op.ASSERT.ordinal()) {
				for (Assert a : t.packetAsserts)
					System.out.println("  trace: assert " + a.field + " == " + a.value);
			} else if (t.field_ == MTEnum.Field.EXTERNAL.ordinal()) {
				System.out.println("  trace: " + TraceItem.AccessType.values()[t.accessType] + " state "
						+ t.funCode_ + " " + t.depKey + " = " + t.writeVal);
			} else {
				System.out.println("  trace: read " + MTEnum.Field.values()[t.field_]);
			}
		}
		for (Frame f : r.frames_to_send)
			System.out.println("  frame: " + hex(f.payload) + " to " + Arrays.toString(f.outPorts));
		System.out.println("  counters: " + Arrays.toString(r.getCounters()) + ", invalidSpec: " + r.invalidSpec);
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}
}
