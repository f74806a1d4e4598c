/*
 * Builds and compares trace entries: a read of a field, a read or write of an external key under a
 * function code, or an assert holding a packet of Assert checks. The static factories fill only
 * the fields each kind uses and leave the rest at defaults. equals compares by trace_op_ first and
 * then only the fields that kind sets, so unused fields never affect a match.
 */
package maple.core;

import java.util.ArrayList;
import java.util.Collection;

class TraceItem {
    // First item: MTEnum.Op
    public int trace_op_;
    // If Read, which field: MTEnum.Field
    public int field_;
    // If Assert, assert packet
    public Assert[] packetAsserts;
    // If external
    public long funCode_;
    public String depKey;
    public int accessType;
    public String writeVal;

    enum AccessType {
        R,
        W
    }

    public static TraceItem readTraceItem(MTEnum.Field field) {
        TraceItem it = new TraceItem();
        it.trace_op_ = MTEnum.Op.READ.ordinal();
        it.field_ = field.ordinal();
        return it;
    }

    /**
     * Records a read with the fixed value string "[]", so two such reads of the same key and
     * function code compare equal whatever the state holds.
     */
    public static TraceItem readReadOnlyState(long funCode, String key) {
        return TraceItem.readState(funCode, key, "[]");
    }

    public static TraceItem readState(long funCode, String key, String val) {
        TraceItem it = new TraceItem();
        it.trace_op_ = MTEnum.Op.READ.ordinal();
        it.field_ = MTEnum.Field.EXTERNAL.ordinal();
        it.funCode_ = funCode;
        it.depKey = key;
        it.accessType = AccessType.R.ordinal();
        it.writeVal = val;
        return it;
    }

    public static TraceItem writeState(long funCode, String key, String val) {
        TraceItem it = new TraceItem();
        it.trace_op_ = MTEnum.Op.READ.ordinal();
        it.field_ = MTEnum.Field.EXTERNAL.ordinal();
        it.funCode_ = funCode;
        it.depKey = key;
        it.accessType = AccessType.W.ordinal();
        it.writeVal = val;
        return it;
    }

    public static TraceItem assertTraceItem(MTEnum.Field field, long val) {
        return assertTraceItem2(field, val, 0);
    }

    public static TraceItem assertTraceItem2(MTEnum.Field field, long val1, long val2) {
        ArrayList<Assert> p = new ArrayList<Assert>();
        p.add(new Assert(field, val1, val2));
        return assertTraceItem(p);
    }

    public static TraceItem assertTraceItem(Collection<Assert> asserts) {
        TraceItem it = new TraceItem();
        it.trace_op_ = MTEnum.Op.ASSERT.ordinal();
        // Copies the asserts in the collection's iteration order; equals compares the arrays index
        // by index, so the same asserts in another order do not match.
        it.packetAsserts = asserts.toArray(new Assert[]{});
        return it;
    }

    public String getDepKey() {
        return depKey;
    }

    public boolean equals(Object obj) {
        return equals((TraceItem)obj);
    }

    public boolean equals(TraceItem it) {
        if (trace_op_ != it.trace_op_)
            return false;

        // Read entries must share field_; function code, key, access type and value are compared
        // only when field_ is EXTERNAL, so plain field reads ignore them.
        if (trace_op_ == MTEnum.Op.READ.ordinal()) {
            if (field_ != it.field_)
                return false;
            if (field_ == MTEnum.Field.EXTERNAL.ordinal()) {
                if (funCode_ != it.funCode_)
                    return false;
                if (!depKey.equals(it.depKey))
                    return false;
                if (accessType != it.accessType)
                    return false;
                if (!writeVal.equals(it.writeVal))
                    return false;
            }
        } else {
            // Every op other than READ is compared by its assert packet: same length and equal
            // Asserts at each index.
            if (packetAsserts.length != it.packetAsserts.length)
                return false;
            for (int i = 0; i < packetAsserts.length; ++i) {
                if (!packetAsserts[i].equals(it.packetAsserts[i]))
                    return false;
            }
        }
        return true;
    }
};
