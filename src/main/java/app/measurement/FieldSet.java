/*
 * Holds extension field values of protocol messages in a SmallSortedMap keyed by zzhh field
 * objects. setField checks each value against the field's declared type with checkFieldType,
 * copies repeated values into a fresh list, and records in hasLazyValue whether a zzid value was
 * stored. clone rebuilds a copy through the same setField path. Equality and hashing rely entirely
 * on the entries map.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzgr;
import com.google.android.gms.internal.measurement.zzhh;
import com.google.android.gms.internal.measurement.zzht;
import com.google.android.gms.internal.measurement.zzid;
import com.google.android.gms.internal.measurement.zziw;
import com.google.android.gms.internal.measurement.zzkl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FieldSet<T extends zzhh<T>> {
    public static final int DEFAULT_TAG;
    public final SmallSortedMap<T, Object> entries;
    /**
     * Set only by setField and copied by clone; this class never clears it.
     */
    public boolean hasLazyValue;
    public boolean immutable;

    static {
        new FieldSet<>(true);
        DEFAULT_TAG = 0;
    }

    public FieldSet() {
        this.entries = new FieldSortedMap(16);
    }

    /**
     * Creates an empty set whose map is made immutable at once, and the immutable flag records
     * that.
     */
    public FieldSet(boolean frozen) {
        this.entries = new FieldSortedMap(0);
        if (!this.immutable) {
            this.entries.makeImmutable();
            this.immutable = true;
        }
    }

    /**
     * Throws IllegalArgumentException unless the object's class fits the Java type reported by
     * field.zzb().zza(), chosen by that type's ordinal.
     */
    public static final void checkFieldType(zzhh field, Object object) {
        // Dereferences object first, so a null value fails with NullPointerException before any
        // type check.
        object.getClass();
        zzkl fieldType = field.zzb();
        int n = fieldType.zza().ordinal();
        boolean matches = false;
        // Ordinals 0 to 5 accept Integer, Long, Float, Double, Boolean and String in that order; 6
        // takes zzgr or byte[], 7 takes Integer or zzht, and 8 takes zziw or zzid. For example,
        // ordinal 3 with a Float falls through to the throw, and any ordinal above 8 always
        // throws.
        switch (n) {
            default:
                break;
            // These last three cases return on success instead of setting matches, so a mismatch
            // still reaches the same throw.
            case 8:
                if (!(object instanceof zziw) && !(object instanceof zzid)) break;
                return;
            case 7:
                if (!(object instanceof Integer) && !(object instanceof zzht)) break;
                return;
            case 6:
                if (!(object instanceof zzgr) && !(object instanceof byte[])) break;
                return;
            case 5:
                if (object instanceof String) {
                    matches = true;
                    break;
                }
                break;
            case 4:
                if (object instanceof Boolean) {
                    matches = true;
                    break;
                }
                break;
            case 3:
                if (object instanceof Double) {
                    matches = true;
                    break;
                }
                break;
            case 2:
                if (object instanceof Float) {
                    matches = true;
                    break;
                }
                break;
            case 1:
                if (object instanceof Long) {
                    matches = true;
                    break;
                }
                break;
            case 0:
                if (object instanceof Integer) {
                    matches = true;
                    break;
                }
                break;
        }
        if (matches) {
            return;
        }
        throw new IllegalArgumentException(String.format("Wrong object type used with protocol message reflection.\nField number: %d, field java type: %s, value type: %s\n", field.zza(), field.zzb().zza(), object.getClass().getName()));
    }

    /**
     * When t.zzc() is true, the value must be a List. It is copied into a new ArrayList and each
     * element is checked, so later changes to the caller's list do not reach the stored one.
     * Otherwise the single value is checked.
     */
    public final void setField(T t, Object object) {
        if (t.zzc()) {
            if (!(object instanceof List)) {
                throw new IllegalArgumentException("Wrong object type used with protocol message reflection.");
            }
            ArrayList list = new ArrayList<>();
            list.addAll((List) object);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                FieldSet.checkFieldType(t, list.get(i));
            }
            object = list;
        } else {
            FieldSet.checkFieldType(t, object);
        }
        // A list never passes this test, because object is now the copied ArrayList, so only a
        // single zzid value sets the flag.
        if (object instanceof zzid) {
            this.hasLazyValue = true;
        }
        this.entries.put(t, object);
    }

    /**
     * Builds the copy with the no-argument constructor, which does not call makeImmutable. Every
     * value passes through setField again, so types are rechecked and repeated lists are copied
     * again.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        FieldSet<T> fieldSet = new FieldSet<>();
        // Array entries are copied by index first, then overflow entries, or none when
        // overflowEntries is empty.
        for (int i = 0; i < this.entries.getNumArrayEntries(); ++i) {
            Map.Entry<T, Object> entry = this.entries.getArrayEntryAt(i);
            fieldSet.setField(entry.getKey(), entry.getValue());
        }
        Iterable overflow = this.entries.overflowEntries.isEmpty() ? Collections.emptyList() : this.entries.overflowEntries.entrySet();
        Iterator iterator = overflow.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            fieldSet.setField((T) entry.getKey(), entry.getValue());
        }
        // Copied after the loops, so the source's flag replaces whatever the setField calls set.
        fieldSet.hasLazyValue = this.hasLazyValue;
        return fieldSet;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FieldSet)) {
            return false;
        }
        // Equal when the entries maps are equal; hasLazyValue and immutable play no part. hashCode
        // uses the same map, so equal sets hash alike.
        return this.entries.equals(((FieldSet)object).entries);
    }

    @Override
    public final int hashCode() {
        return this.entries.hashCode();
    }
}
