/*
 * Tests FieldSet through a small field descriptor: type checks of values against a field's kind,
 * copying and element checks of repeated values, the lazy-value flag, cloning, and the frozen set
 * that refuses writes.
 */
package app.measurement;

import static org.junit.Assert.*;

import com.google.android.gms.internal.measurement.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FieldSetTest {
    /** A field descriptor as a message's extension would give it. */
    static final class Field implements zzhh<Field> {
        final int number;
        final zzkm type;
        final boolean repeated;
        Field(int number, zzkm type, boolean repeated) { this.number = number; this.type = type; this.repeated = repeated; }

        public int zza() { return number; }
        public zzkl zzb() { return new zzkl(type); }
        public boolean zzc() { return repeated; }
        /**
         * compareTo orders descriptors by number alone.
         */
        public int compareTo(Field other) { return Integer.compare(number, other.number); }
    }

    @Test
    public void checkFieldTypeAcceptsOnlyTheFieldsJavaType() {
        // 5L is a Long, which LONG accepts; the boxed Integer 5 below is refused even though it is
        // the same number.
        FieldSet.checkFieldType(new Field(1, zzkm.LONG, false), 5L);
        FieldSet.checkFieldType(new Field(2, zzkm.BYTE_STRING, false), new byte[0]);
        FieldSet.checkFieldType(new Field(3, zzkm.MESSAGE, false), new zzid());
        assertThrows(IllegalArgumentException.class, () -> FieldSet.checkFieldType(new Field(4, zzkm.LONG, false), 5));
        assertThrows(IllegalArgumentException.class, () -> FieldSet.checkFieldType(new Field(5, zzkm.ENUM, false), "a"));
        // A null value fails with NullPointerException rather than with the type error.
        assertThrows(NullPointerException.class, () -> FieldSet.checkFieldType(new Field(6, zzkm.STRING, false), null));
    }

    @Test
    public void setFieldCopiesAndChecksRepeatedValuesAndMarksLazyOnes() {
        FieldSet<Field> set = new FieldSet<>();
        Field repeated = new Field(1, zzkm.STRING, true);
        List<String> values = new ArrayList<>(Arrays.asList("a", "b"));
        set.setField(repeated, values);
        // Adding "c" after the call leaves the stored list at two items, so setField kept a copy.
        values.add("c");
        assertEquals(Arrays.asList("a", "b"), set.entries.get(repeated));
        assertThrows(IllegalArgumentException.class, () -> set.setField(repeated, "a"));
        // Each element of a repeated value is checked too, so the 1 in this list is refused.
        assertThrows(IllegalArgumentException.class, () -> set.setField(repeated, Arrays.asList("a", 1)));
        assertFalse(set.hasLazyValue);
        // Setting a MESSAGE field with a zzid value turns hasLazyValue on.
        set.setField(new Field(2, zzkm.MESSAGE, false), new zzid());
        assertTrue(set.hasLazyValue);
    }

    @Test
    public void cloneIsAMutableEqualCopyAndTheFrozenSetRefusesFields() throws Exception {
        FieldSet<Field> set = new FieldSet<>();
        // Fields go in from number 20 down to 1, out of numeric order.
        for (int number = 20; number > 0; number--) {
            set.setField(new Field(number, zzkm.INT, false), number);
        }
        FieldSet<Field> copy = (FieldSet<Field>) set.clone();
        assertEquals(set, copy);
        // Writing to the clone leaves the source unchanged, so the two do not share their entries.
        copy.setField(new Field(21, zzkm.INT, false), 21);
        assertFalse(set.equals(copy));

        FieldSet<Field> frozen = new FieldSet<>(true);
        assertTrue(frozen.entries.isEmpty());
        assertThrows(UnsupportedOperationException.class, () -> frozen.setField(new Field(1, zzkm.INT, false), 1));
        FieldSet<Field> thawed = (FieldSet<Field>) frozen.clone();
        thawed.setField(new Field(1, zzkm.INT, false), 1);
        assertEquals(1, thawed.entries.size());
    }
}
