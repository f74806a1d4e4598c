package maple.core;

/**
 * Hooks called after an element is inserted into or deleted from a MapleSet.
 * Override the methods you need; the defaults do nothing.
 */

public class SetUpdate<T> {
	/**
	 * MapleSet calls these only when the set actually changed. A duplicate insert or a missing
	 * delete never reaches them.
	 */
	public void onInsert(T elem) { }
	public void onDelete(T elem) { }
};
