/*
 * Holds one value of type T for a MapleFunction and reports reads and changes. read records a read
 * dependency carrying the value's JSON; write and updated record a change, a write dependency and
 * an asynchronous write of that JSON to MapleSystem. writeJson and writeVariable parse JSON with
 * the declared Type and then go through write.
 */
package maple.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class Variable<T> {

    T v_;
    String name_;
    long vid_;
    MapleFunction mapleFun;
    Type myType;
    Gson gson;
    VariableUpdate<T> updateHook;

    Variable(MapleFunction mapleFunction, String name, T initialVal, Type type, boolean externalAssign, VariableUpdate<T> updateHandle) {
        v_ = initialVal;
        name_ = name;
        mapleFun = mapleFunction;
        myType = type;
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        updateHook = updateHandle;
    }

    public T read() {
        mapleFun.recordReadDependency(
                vid_, "{}",
                gson.toJson(v_, myType));
        return v_;
    }

    public boolean write(T v) {
        // An equal value returns false with no dependency, state write or hook call; a null
        // argument throws NullPointerException here.
        if (v.equals(v_))
            return false;
        // A real change during a speculative traced run is refused by throwing.
        if (mapleFun.isTracing() && mapleFun.isSpec())
            throw new InvalidSpeculationException();

        T orig_v = v_;
        v_ = v;

        MapleSystem.recordChanged(vid_, "{}");
        // Used for traverse dependency
        String jsonVal = gson.toJson(v_, myType);
        mapleFun.recordWriteDependency(vid_, "{}", jsonVal);
        // Used for updating state
        if (!MapleSystem.isRuntimeStateUpdate())
            MapleSystem.writeVariableAsync(vid_, jsonVal);

        // Call update handler
        updateHook.onUpdate(orig_v, v);
        return true;
    }

    public void updated() {
        MapleSystem.recordChanged(vid_, "{}");

        // Used for traverse dependency
        mapleFun.recordWriteDependency(vid_, "{}", gson.toJson(v_, myType));
        // Used for updating state
        String jsonVal = gson.toJson(v_, myType);
        MapleSystem.writeVariableAsync(vid_, jsonVal);
    }

    int writeJson(JsonElement gsonEle, Class<T> klass) {
        try {
            T obj = gson.fromJson(gsonEle, myType);
            System.out.println("maple.core.Variable.writeJson: " + obj.toString());
            write(obj);
            return 0;
        } catch (JsonSyntaxException e) {
            System.out.println(e.toString());
            // Returns -1 on malformed JSON and 0 otherwise, even when write found the value
            // unchanged.
            return -1;
        }
    }

    boolean writeVariable(Gson gson, String valJson) {
        T obj = gson.fromJson(valJson, myType);
        return write(obj);
    }
}
