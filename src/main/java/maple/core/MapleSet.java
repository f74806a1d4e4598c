package maple.core;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * A set whose reads and writes are recorded against mapleFun. Each one is keyed by vid_ and by the
 * element's JSON under myType.
 */
public class MapleSet<T> {

	MapleSet(MapleFunction mapleFun, String name, Set<T> initialValues, Type myType, SetUpdate<T> hook) {
		// The initial values are copied, so later changes to the caller's set do not reach this
		// one.
		this.set_ = new HashSet<T>(initialValues);
		this.name_ = name;
		this.mapleFun = mapleFun;
		this.myType = myType;
		this.gson = new Gson();
		this.updateHook = hook;
	}

	/**
	 * @param elem
	 * @return true if the set contains the specified element, otherwise false
	 */
	public boolean contains(T elem) {
		boolean result = set_.contains(elem);
		// The read is recorded even when the result is false, so an absent element is still a
		// dependency.
		this.mapleFun.recordReadDependency(vid_,
				gson.toJson(elem, myType), gson.toJson(result, Boolean.class));
		return result;
	}

	/**
	 * Inserts specified element into the set, without duplication.
	 *
	 * @param elem
	 * @return  true if the set did not already contain the specified element, otherwise false
	 */
	public boolean insert(T elem) {
		// Inserting an element that is already present records nothing, sends nothing and skips
		// the hook.
		if(set_.contains(elem)) return false;
		// A traced speculative run may not change the set. It throws before any write or record
		// happens.
		if(this.mapleFun.isTracing() && this.mapleFun.isSpec()) {
			throw new InvalidSpeculationException();
		}
		this.set_.add(elem);
		String key = gson.toJson(elem, myType);
		MapleSystem.recordChanged(vid_, key);
		this.mapleFun.recordWriteDependency(vid_, key, gson.toJson(true, Boolean.class));

		// Changes that arrived from the runtime through MapleSystem.insertSet are not echoed back
		// to the backend.
		if(!MapleSystem.isRuntimeStateUpdate()) MapleSystem.insertSetAsync(vid_, key);
		this.updateHook.onInsert(elem);
		return true;
	}

	// insertJson is primarily for callbacks from C
	boolean insertJson(Gson gson, String json) {
		T elem = gson.fromJson(json, myType);
		return insert(elem);
	}

	// deleteJson is primarily for callbacks from C
	boolean deleteJson(Gson gson, String json) {
		T elem = gson.fromJson(json, myType);
		return delete(elem);
	}

	/** Removes specified element from the set
	 * @param elem
	 * @return	true if the set contained the specified element, otherwise false
	 */
	public boolean delete(T elem) {
		if(!set_.contains(elem)) return false;
		if(this.mapleFun.isTracing() && this.mapleFun.isSpec()) {
			throw new InvalidSpeculationException();
		}
		this.set_.remove(elem);
		String key = gson.toJson(elem, myType);
		MapleSystem.recordChanged(vid_, key);
		this.mapleFun.recordWriteDependency(vid_, key, gson.toJson(false, Boolean.class));
		// The same rule as insert: runtime-originated deletes are not forwarded again.
		if(!MapleSystem.isRuntimeStateUpdate()) MapleSystem.deleteSetAsync(vid_, key);
		this.updateHook.onDelete(elem);
		return true;
	}


	/**
	 * Returns the backing set itself.
	 */
	Set<T> getSet() {
		// This is the live set, so changes made through it skip dependency recording, the backend
		// and the hook.
		return set_;
	}

	private HashSet<T> set_;
	String name_;
	long vid_;   /* Stored back-end value id */
	MapleFunction mapleFun;
	Type myType;
	Gson gson;
	SetUpdate<T> updateHook;
}
