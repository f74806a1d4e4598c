/*
 * Holds the output of one packet-handling run: ordered trace items, the route, frames to send,
 * counter ids and two flags. clear() resets everything except route_, which keeps its last value
 * until setRoute replaces it.
 */
package maple.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

class MapleResult {

	public boolean invalidSpec = false;
	public LinkedList<TraceItem> items_ = new LinkedList<TraceItem>();
	public BaseRoute route_;
	public LinkedList<Frame> frames_to_send = new LinkedList<Frame>();
	public Set<Integer> counters = new HashSet<Integer>();
	public boolean didReadFrame = false;

	public MapleResult(){}

	public void clear(){
		invalidSpec = false;
		items_.clear();
		frames_to_send.clear();
		counters.clear();
		didReadFrame = false;
	}

	public void append(TraceItem t){ items_.add(t); }

	public void setRoute(BaseRoute route){ route_ = route; }

	public BaseRoute getRoute(){ return route_; }

	public Collection<TraceItem> getTraceItems(){ return items_; }

	public Object[] getFramesToSend(){ return frames_to_send.toArray(); }

	public Object[] getTraceItemArray(){ return items_.toArray(); }

	public int[] getCounters(){ 
		int[] a = new int[counters.size()];
		int i = 0;
		// The array follows the HashSet's iteration order, which is unspecified; each id appears
		// at most once.
		for(Integer v : counters){ a[i] = v.intValue(); i += 1; }
		return a; 
	}
}
