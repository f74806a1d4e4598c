/*
 * Static bridge between a native runtime and one user MapleFunction, which init loads by class
 * name. Inbound events (packets, switch, link and port changes, counter and port stats, state
 * updates) arrive through synchronized methods that forward to userF_. Outbound calls
 * (registration, frame sends, state writes, timers) go to the native methods. handlePacket copies
 * each frame into one shared Packet and keeps tracing set for the length of the user call. The
 * insertSet/deleteSet/insertMap/deleteMap/writeVariable entry points set isRuntimeStateUpdate,
 * which MapleSet.insert and delete check to skip forwarding the change back to the backend. init
 * must run before any method that uses userF_.
 */
package maple.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

class MapleSystem {

    /**
     * Turned on by any nonzero debugLevel in init; gates debugPrintLn.
     */
    static boolean debug = false;
    /**
     * True only while a runtime-originated state update is being applied by one of the
     * synchronized insert/delete/write entry points below.
     */
    static boolean isRuntimeStateUpdate = false;
    static boolean tracing = false; /* Set to true only during handle packet.
                                       Shared by all functions. */

    static boolean isTracing() { return tracing; }

    static void debugPrintLn(String msg) {
        if (debug) System.out.println("JAVA:" + msg);
    }

    static boolean isRuntimeStateUpdate() {
        return isRuntimeStateUpdate;
    }

    /**
     * Next counter id; registerCounter hands out 0, 1, 2, ... in call order.
     */
    static int counters = 0;

    /**
     * Next timer id handed out by registerTimer, starting at 0.
     */
    private static long timerID = 0; // For registering timers
    /**
     * Timer id to task; filled by registerTimer and looked up by timerExpired.
     */
    private static HashMap<Long, TimerTask> timedTaskMap = new HashMap<Long, TimerTask>();

    /**
     * Complex map key serialization makes Gson write maps with object keys as arrays of key/value
     * pairs instead of using the key's toString.
     */
    static Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    static MapleFunction userF_;
    /**
     * One Packet reused for every handlePacket call; its buffer is overwritten each time.
     */
    static Packet packet = new Packet();
    static HashMap<Integer, FlowStats> counterMap = new HashMap<Integer, FlowStats>();
    /**
     * Keyed by SwitchPort, so lookups depend on its equals and hashCode.
     */
    static HashMap<SwitchPort, PortStats> portCounterMap = new HashMap<SwitchPort, PortStats>();
    /**
     * These tables are keyed by the exact string the runtime passes as the first argument of
     * writeVariable, insertSet, deleteSet, insertMap and deleteMap.
     */
    static HashMap<String, Variable<?>> variableMap = new HashMap<String, Variable<?>>();
    static HashMap<String, MapleSet<?>> setMap = new HashMap<String, MapleSet<?>>();
    static HashMap<String, MapleMap<?,?>> mapMap = new HashMap<String, MapleMap<?,?>>();

    /***************************************
     * NATIVE METHODS
     *****************************************/
    private native static void nativeSendFrame(byte[] payload, SwitchPort[] outPorts);
    private native static long nativeRegisterVariable(String key, String type, int spec);
    private native static long nativeRegisterSet(String key, int spec);
    private native static long nativeRegisterMap(String key, int spec);
    private native static void nativeRecordChanged(long vid, String key);
    private native static void nativeRegisterCounter(String key, int cid);
    private native static void nativeMapPut(long vid, String key, String value);
    private native static void nativeMapDelete(long vid, String key);
    private native static void nativeWriteVariableAsync(long vid, String value);
    private native static void nativeInsertSetAsync(long vid, String key);
    private native static void nativeDeleteSetAsync(long vid, String key);
    private native static void nativeDeleteCounter(int counterId);
    private native static void nativeRegisterTimer(long timerID, long delay);
    /***************************************/

    static synchronized void init(String userFClassName, int debugLevel)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (debugLevel != 0) debug = true;
        debugPrintLn("init: userFClassName = " + userFClassName);
        Class<?> theClass = Class.forName(userFClassName);
        debugPrintLn("init: theClass == null = " + (theClass == null));
        // newInstance needs an accessible no-argument constructor; the cast throws
        // ClassCastException if the class is not a MapleFunction.
        userF_ = (MapleFunction) theClass.newInstance();
        debugPrintLn("init: userF_ == null = " + (userF_ == null));
        debugPrintLn("init: Success");
    }

    static synchronized MapleResult handlePacket(byte[] packetData, int packetDataLen,
                                                 int isSpec, long switchID, int port) throws Exception {
        debugPrintLn("handlePacket; pDataLen = " + packetDataLen);
        // packetDataLen must not exceed either array's length (the shared buffer holds 2048
        // bytes), or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < packetDataLen; i++) packet.packetData[i] = packetData[i];
        packet.packetDataLen = packetDataLen;
        packet.ingressLocation = new SwitchPort(switchID, port);
        // Any nonzero isSpec counts as speculative; 2 behaves like 1.
        boolean speculative = 0 != isSpec;
        try {
            // Set just before the user call and cleared in finally, so an exception from the user
            // function cannot leave tracing on for later events.
            tracing = true;
            return userF_.base_handle_packet(packet, speculative);
        } finally {
            tracing = false;
        }
    }

    static synchronized void addSwitch(long switchID) {
        debugPrintLn("addSwitch: " + switchID);
        // The topology update runs before the callback, so onSwitchUp sees the switch already
        // added; the assert runs only when assertions are enabled.
        userF_.addSwitch(switchID);
        userF_.onSwitchUp(switchID);
        assert userF_.endpointsValid();
    }

    static synchronized void deleteSwitch(long switchID) {
        debugPrintLn("deleteSwitch: " + switchID);
        userF_.deleteSwitch(switchID);
        userF_.onSwitchDown(switchID);
        assert userF_.endpointsValid();
    }

    static synchronized void addLink(long switchFrom,  int portFrom, long switchTo, int portTo, int biDirectional) {
        Link l = new Link(new SwitchPort(switchFrom, portFrom), new SwitchPort(switchTo, portTo));
        debugPrintLn("addLink: " + l);
        List<Link> links = new LinkedList<Link>();
        links.add(l);
        // Any nonzero biDirectional also adds l.flip(), so the list passed to addLinks and
        // onLinksUp holds two links.
        if (0 != biDirectional) links.add(l.flip());
        userF_.addLinks(links);
        userF_.onLinksUp(links);
        assert userF_.endpointsValid();
    }

    static synchronized void deleteLink(long switchFrom, int portFrom, long switchTo, int portTo) {
        Link l = new Link(new SwitchPort(switchFrom, portFrom), new SwitchPort(switchTo, portTo));
        debugPrintLn("deleteLink: " + l);
        userF_.deleteLink(l);
        userF_.onLinkDown(l);
        assert userF_.endpointsValid();
    }

    static synchronized void addEdgePort(long switchID, int port) {
        SwitchPort sp = new SwitchPort(switchID, port);
        debugPrintLn("addEdgePort: " + sp);
        userF_.addEdgePort(sp);
        userF_.onEdgePortAdded(sp);
        assert userF_.endpointsValid();
    }

    static synchronized void removePort(long switchID, int port) {
        debugPrintLn("removePort: " + switchID + " " + port);
        // Only the topology update runs here; no user callback follows, unlike the other topology
        // events.
        userF_.removePort(switchID, port);
        assert userF_.endpointsValid();
    }

    static synchronized void updateCounter(int id, long packets, long bytes) {
        FlowStats stats = new FlowStats(packets, bytes);
        // Replaces any earlier stats for this id and calls no user callback.
        counterMap.put(id, stats);
    }

    static synchronized void updatePortCounter(long switchID, int port,
            double rx_packets, double tx_packets,
            double rx_bytes, double tx_bytes) {
        SwitchPort sp = new SwitchPort(switchID, port);
        PortStats stats = new PortStats(rx_packets, tx_packets, rx_bytes, tx_bytes);
        portCounterMap.put(sp, stats);
        // The map is updated first, so onPortStats can already read the new entry from
        // portCounterMap.
        userF_.onPortStats(sp, stats);
    }

    static long registerVariable(String key, String type, boolean isSpec) {
        debugPrintLn("registerVariable: " + key + " " + type + " " + isSpec);
        // The boolean reaches native code as 1 or 0.
        return MapleSystem.nativeRegisterVariable(key, type, isSpec ? 1 : 0);
    }

    static long registerSet(String key, boolean isSpec) {
        debugPrintLn("registerSet: " + key + " " + isSpec);
        return MapleSystem.nativeRegisterSet(key, isSpec ? 1 : 0);
    }

    static long registerMap(String key, boolean isSpec) {
        debugPrintLn("registerMap: " + key + " " + isSpec);
        return MapleSystem.nativeRegisterMap(key, isSpec ? 1 : 0);
    }

    static int registerCounter(String key) {
        // The native side gets the current value, then the counter increments, so the returned id
        // matches the registered one.
        MapleSystem.nativeRegisterCounter(key, counters);
        return counters++;
    }

    static void recordChanged(long id, String key) {
        debugPrintLn("recordChanged: " + id);
        MapleSystem.nativeRecordChanged(id, key);
    }

    static void sendFrame(Frame frame) {
        debugPrintLn("frame.payload.length: " + frame.payload.length + ", "
                + "frame.outPorts.length: " + frame.outPorts.length);
        // Frames with no output ports return here without a native call.
        if (frame.outPorts.length == 0)
            return;
        MapleSystem.nativeSendFrame(frame.payload, frame.outPorts);
    }

    static void mapPut(long id, String key, String value) {
        MapleSystem.nativeMapPut(id, key, value);
    }

    static void mapDelete(long vid, String key) {
        MapleSystem.nativeMapDelete(vid, key);
    }

	public static void timerExpired(long timerID) {
		// Prints even when debug is off. Unknown ids are ignored; the task runs on the calling
		// thread and is not removed from the map.
		System.out.println("JAVA.timerExpired: " + timerID);
		TimerTask task = MapleSystem.timedTaskMap.get(timerID);
		if (null == task)
			return;
		task.run();
	}

	/**
	 * The runtime calls timerExpired with the returned id after delay.
	 */
	static long registerTimer(TimerTask task, long delay) {
		// Post-increment, so the first timer gets id 0.
		long id = timerID++;
		// The task is stored before the native registration, so it is already in the map whenever
		// timerExpired is called with this id.
		timedTaskMap.put(id, task);
		MapleSystem.nativeRegisterTimer(id, delay);
		return id;
	}

	static void deleteCounter(int counterId) {
		MapleSystem.nativeDeleteCounter(counterId);
	}

    static synchronized boolean writeVariable(String json, String value)
    {
        MapleSystem.debugPrintLn("writeVariable: " + json + " " + value);
		// A variable not registered under this exact string is ignored and the result is false.
		Variable<?> var = variableMap.get(json);
		// unknown variables are ignored
		boolean result = false;
		if (null != var) {
			try {
				// The flag is set around the write and cleared in finally, so it is reset even if
				// writeVariable throws.
				isRuntimeStateUpdate = true;
				result = var.writeVariable(gson, value);
			} finally {
				isRuntimeStateUpdate = false;
			}
		}
		return result;
	}

	/**
	 * Forwards the new value to the native state backend.
	 */
	static void writeVariableAsync(long vid, String value) {
		MapleSystem.nativeWriteVariableAsync(vid, value);
	}

	static synchronized boolean insertSet(String vid, String value)
	{
		MapleSystem.debugPrintLn("insertSet: " + vid + " " + value);
		// unknown sets are ignored
		MapleSet<?> set = setMap.get(vid);
		boolean result = false;
		if (null != set) {
			try {
				isRuntimeStateUpdate = true;
				// insertJson decodes value with the shared Gson and calls MapleSet.insert, which
				// skips insertSetAsync while the flag is set; false means an unknown set or an
				// element already present.
				result = set.insertJson(gson, value);
			} finally {
				isRuntimeStateUpdate = false;
			}
		}
		return result;
	}

	/**
	 * Forwards the inserted key to the native state backend.
	 */
	static void insertSetAsync(long vid, String key) {
		MapleSystem.nativeInsertSetAsync(vid, key);
	}

	/**
	 * Forwards the deleted key to the native state backend.
	 */
	static void deleteSetAsync(long vid, String key) {
		MapleSystem.nativeDeleteSetAsync(vid, key);
	}

	static synchronized boolean deleteSet(String vid, String value)
	{
		MapleSystem.debugPrintLn("deleteSet: " + vid + " " + value);
		MapleSet<?> set = setMap.get(vid);
		boolean result = false;
		if (null != set) {
			try {
				isRuntimeStateUpdate = true;
				// deleteJson goes through MapleSet.delete, which skips deleteSetAsync under the
				// flag; false means an unknown set or an absent element.
				result = set.deleteJson(gson, value);
			} finally {
				isRuntimeStateUpdate = false;
			}
		}
		return result;
	}

	static synchronized boolean insertMap(String vid, String key, String value)
	{
		MapleSystem.debugPrintLn("insertMap: " + vid + " " + key + " " + value);
		MapleMap<?, ?> map = mapMap.get(vid);
		boolean result = false;
		if (null != map) {
			try {
				isRuntimeStateUpdate = true;
				// Same pattern for maps: an unknown map yields false, and the flag is cleared even
				// if insertJson throws.
				result = map.insertJson(gson, key, value);
			} finally {
				isRuntimeStateUpdate = false;
			}
		}
		return result;
	}

	static synchronized boolean deleteMap(String vid, String key)
	{
		MapleSystem.debugPrintLn("deleteMap: " + vid + " " + key);
		MapleMap<?, ?> map = mapMap.get(vid);
		boolean result = false;
		if (null != map) {
			try {
				isRuntimeStateUpdate = true;
				result = map.deleteJson(gson, key);
			} finally {
				isRuntimeStateUpdate = false;
			}
		}
		return result;
	}
}
