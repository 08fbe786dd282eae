/*
 * Exercises the app's Gson type adapters on small JSON strings: atomic long wrappers, nullable
 * floating types that refuse NaN and infinities, and a long written as a string.
 */
package app.json;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import org.junit.Test;

public class GsonAdaptersTest {
    private final Gson gson = new Gson();
    /**
     * Gson's built-in Long adapter, handed to the atomic adapters for their numbers.
     */
    private final TypeAdapter<Long> longAdapter = gson.getAdapter(Long.class);

    @Test
    public void atomicLongAdaptersReadAndWriteNumbers() throws Exception {
        TypeAdapter atomic = new AtomicLongAdapter(longAdapter);
        assertEquals("42", atomic.toJson(new AtomicLong(42)));
        assertEquals(-7L, ((AtomicLong) atomic.fromJson("-7")).get());
        TypeAdapter array = new AtomicLongArrayAdapter(longAdapter);
        assertEquals("[1,2,3]", array.toJson(new AtomicLongArray(new long[] {1, 2, 3})));
        // AtomicLongArray.toString puts a space after each comma, hence "[3, 4]" for the input
        // "[3,4]".
        assertEquals("[3, 4]", array.fromJson("[3,4]").toString());
    }

    @Test
    public void nullableFloatingAdaptersMapNullAndRefuseNaNAndInfinities() throws Exception {
        TypeAdapter doubles = new NullableDoubleAdapter(gson);
        TypeAdapter floats = new NullableFloatAdapter(gson);
        assertNull(doubles.fromJson("null"));
        assertNull(floats.fromJson("null"));
        assertEquals("null", doubles.toJson(null));
        assertEquals(0.1, doubles.fromJson("0.1"));
        assertEquals(0.1f, floats.fromJson("0.1"));
        // Doubles print in Double.toString form, so 1e39 comes out as "1.0E39".
        assertEquals("1.0E39", doubles.toJson(1e39));
        assertEquals("2.5", floats.toJson(2.5f));
        // A lenient writer would take NaN, so the refusal is the adapters' own.
        JsonWriter lenient = new JsonWriter(new StringWriter());
        lenient.setLenient(true);
        assertThrows(IllegalArgumentException.class, () -> doubles.write(lenient, Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> floats.write(lenient, Float.NaN));
        // 1e39 is above Float.MAX_VALUE, about 3.4e38, so as a float it would be infinite, and the
        // adapter refuses it.
        assertThrows(IllegalArgumentException.class, () -> floats.toJson(1e39));
    }

    @Test
    public void nullableLongAdapterWritesAStringAndReadsEitherForm() throws Exception {
        TypeAdapter longs = new NullableLongAdapter();
        // The long is written as a JSON string with its quotes, while reading accepts either a
        // bare number or a string.
        assertEquals("\"123\"", longs.toJson(123L));
        assertEquals("null", longs.toJson(null));
        assertEquals(123L, longs.fromJson("123"));
        assertEquals(123L, longs.fromJson("\"123\""));
        assertNull(longs.fromJson("null"));
    }
}
