/*
 * Tests the message-schema helpers: unknown-field handling, the lite extension schema, the factory
 * for generated messages, and small keys, holders and read-only string iterators.
 */
package app.measurement;

import static org.junit.Assert.*;

import com.google.android.gms.internal.measurement.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.ListIterator;

import org.junit.Test;

public class SchemasTest {
    /** A generated message whose method 3 gives its message info. */
    public static final class Message extends zzhr implements MessageInfo {
        /**
         * Method 3 returns the message itself, which as a MessageInfo serves as its own info;
         * every other method returns null.
         */
        public Object c(int method, Object argument, Object argument2) { return method == 3 ? this : null; }
        public int zzc() { return 1; }
        public boolean zza() { return true; }
        public zziw zzb() { return this; }
    }

    @Test
    public void unknownFieldSchemaGetsSetsFreezesMergesAndSizesFields() {
        SchemaBase schema = SchemaRegistry.emptySchema;
        Message message = new Message();
        assertSame(zzjw.zza(), schema.getFromMessage(message));
        // Field 1 varint 300 (1 + 2 bytes), field 2 fixed64 (1 + 8), field 3 three bytes (1 + 1 + 3).
        zzjw destination = new zzjw(2, new int[] {8, 17}, new Object[] {300L, 7L}, true);
        zzjw source = new zzjw(1, new int[] {26, 0}, new Object[] {new byte[3], null}, true);
        schema.setOnMessage(message, destination);
        assertSame(destination, schema.getFromMessage(message));
        schema.makeImmutable(message);
        assertFalse(destination.d);

        // Merging an empty set returns the destination object itself.
        assertSame(destination, schema.mergeFields(destination, zzjw.zza()));
        zzjw merged = (zzjw) schema.mergeFields(destination, source);
        // The source's entry follows the destination's two, at index 2, as the same array.
        assertSame(source.c[0], merged.c[2]);
        // A tag is the field number times 8 plus the wire type: 8 is field 1 varint, 17 is field 2
        // fixed64, 26 is field 3 length-delimited. That gives 3 + 9 = 12 bytes here, and the
        // 5-byte field brings merged to 17.
        assertEquals(12, schema.getSerializedSize(destination));
        assertEquals(17, schema.getSerializedSize(merged));
    }

    @Test
    public void liteSchemasReadAndClearTheExtensionsOfExtendableMessages() {
        // Only extendable messages are supported: zzho passes, the plain Message does not.
        ExtensionSchema lite = ExtensionSchemas.liteSchema;
        zzho message = new zzho();
        assertTrue(lite.isSupported(message));
        assertFalse(lite.isSupported(new Message()));
        // The set comes back as is, so the write below lands in the message's own set.
        assertSame(message.zza, lite.getExtension(message));
        message.zza.setField(new FieldSetTest.Field(1, zzkm.INT, false), 1);
        lite.clearExtension(message);
        assertTrue(message.zza.entries.isEmpty());
        assertNull(ExtensionSchemas.fullSchema);
        assertNotNull(MapFieldSchemas.LITE_SCHEMA);
    }

    @Test
    public void messageSchemaFactoryFindsInfoOfGeneratedMessagesOnly() throws Exception {
        FactoryProvider provider = new MessageSchemaFactory().factoryProvider;
        // For a generated message the factory returns the same info that zzhr.b gives for the
        // class.
        assertSame(zzhr.b(Message.class), provider.factoryFor(Message.class));
        assertFalse(provider.isSupported(String.class));
        // Other classes are reported unsupported, and asking anyway throws; the proto info factory
        // throws IllegalArgumentException instead.
        assertThrows(UnsupportedOperationException.class, () -> provider.factoryFor(String.class));
        assertThrows(IllegalArgumentException.class, () -> ProtoMessageInfoFactory.INSTANCE.factoryFor(String.class));
    }

    @Test
    public void keysIterablesHoldersAndStringIteratorsDoTheirJobs() {
        String reference = new String("a");
        assertEquals(new ObjectIndexKey(reference, 1), new ObjectIndexKey(reference, 1));
        // Keys compare the object by identity and the index by value, so an equal but distinct "a"
        // gives a different key.
        assertNotEquals(new ObjectIndexKey(reference, 1), new ObjectIndexKey(new String("a"), 1));
        assertNotEquals(new ObjectIndexKey(reference, 1), new ObjectIndexKey(reference, 2));
        assertFalse(new ObjectIterable().iterator().hasNext());
        assertSame(Collections.unmodifiableList(Arrays.asList(1)).getClass(), UnmodifiableListHolder.unmodifiableListClass);
        zzgy stream = new zzgy();
        // Constructing a DelegateHolder registers it on the stream it wraps.
        assertSame(new DelegateHolder(stream), stream.a);

        zzka list = new zzka(Arrays.asList("a", "b", "c"));
        StringIterator iterator = new StringIterator(list);
        assertEquals("a", iterator.next());
        assertThrows(UnsupportedOperationException.class, iterator::remove);
        ListIterator<String> listIterator = new StringListIterator(list, 1);
        assertEquals("a", listIterator.previous());
        assertThrows(UnsupportedOperationException.class, () -> listIterator.set("x"));
        assertThrows(UnsupportedOperationException.class, () -> listIterator.add("x"));
        // Both iterators are read-only: every mutating call throws.
        assertThrows(UnsupportedOperationException.class, listIterator::remove);
    }
}
