/*
 * Default hook that Variable.write calls after a change; it does nothing unless onUpdate is
 * overridden.
 */
package maple.core;

public class VariableUpdate<T> {
    public void onUpdate(T orig_v, T new_v) {
    }
}
