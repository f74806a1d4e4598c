package maple.core;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * A map whose reads and writes are recorded against mapleFun. Each one is keyed by vid_ and by the
 * key's JSON under keyType.
 */
public class MapleMap<K, V> {

	MapleMap(MapleFunction mapleFun, String name, Type keyType, Type valueType) {
		this.map_ = new HashMap<K, V>();
		this.name_ = name;
		this.mapleFun = mapleFun;
		this.keyType = keyType;
		this.valueType = valueType;
		this.gson = new Gson();
	}

	/**
	 * @param key
	 * @return the value mapped to key, or null if there is none
	 */
	public V get(K key) {
		V value = map_.get(key);
		// An absent key is recorded too, with the value null.
		this.mapleFun.recordReadDependency(vid_,
				gson.toJson(key, keyType), gson.toJson(value, valueType));
		return value;
	}

	/**
	 * Maps key to value.
	 *
	 * @return true if the map changed, otherwise false
	 */
	public boolean put(K key, V value) {
		if(value.equals(map_.get(key))) return false;
		if(this.mapleFun.isTracing() && this.mapleFun.isSpec()) {
			throw new InvalidSpeculationException();
		}
		this.map_.put(key, value);
		String k = gson.toJson(key, keyType);
		String v = gson.toJson(value, valueType);
		MapleSystem.recordChanged(vid_, k);
		this.mapleFun.recordWriteDependency(vid_, k, v);
		if(!MapleSystem.isRuntimeStateUpdate()) MapleSystem.mapPut(vid_, k, v);
		return true;
	}

	// insertJson is primarily for callbacks from C
	boolean insertJson(Gson gson, String key, String value) {
		return put(gson.<K>fromJson(key, keyType), gson.<V>fromJson(value, valueType));
	}

	// deleteJson is primarily for callbacks from C
	boolean deleteJson(Gson gson, String key) {
		return delete(gson.<K>fromJson(key, keyType));
	}

	/** Removes the key from the map
	 * @return	true if the map contained the key, otherwise false
	 */
	public boolean delete(K key) {
		if(!map_.containsKey(key)) return false;
		if(this.mapleFun.isTracing() && this.mapleFun.isSpec()) {
			throw new InvalidSpeculationException();
		}
		this.map_.remove(key);
		String k = gson.toJson(key, keyType);
		MapleSystem.recordChanged(vid_, k);
		this.mapleFun.recordWriteDependency(vid_, k, gson.toJson(null, valueType));
		if(!MapleSystem.isRuntimeStateUpdate()) MapleSystem.mapDelete(vid_, k);
		return true;
	}

	private HashMap<K, V> map_;
	String name_;
	long vid_;   /* Stored back-end value id */
	MapleFunction mapleFun;
	Type keyType;
	Type valueType;
	Gson gson;
}
