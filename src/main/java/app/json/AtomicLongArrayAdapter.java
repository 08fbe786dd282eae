/*
 * Gson adapter that maps a JSON array of numbers to an AtomicLongArray and back, reading and
 * writing each element through a wrapped adapter.
 */
package app.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLongArray;

public class AtomicLongArrayAdapter extends TypeAdapter {
	public final TypeAdapter delegate;

	public AtomicLongArrayAdapter(TypeAdapter valueTypeAdapter) {
		this.delegate = valueTypeAdapter;
	}




	@Override
	public Object read(JsonReader reader) throws IOException {
		// Elements go into a list first because an AtomicLongArray needs its length when created,
		// and the count is known only at the array's end. For example, [4, 5, 6] gives a list of
		// three and then an array of length 3.
		ArrayList<Long> list = new ArrayList<>();

		reader.beginArray();
		while (reader.hasNext()) {
			Number value = (Number) delegate.read(reader);
			list.add(value.longValue());
		}
		reader.endArray();

		int length = list.size();
		AtomicLongArray array = new AtomicLongArray(length);
		for (int i = 0; i < length; ++i) {
			array.set(i, list.get(i));
		}
		return array;
	}



	@Override
	public void write(JsonWriter writer, Object value) throws IOException {
		AtomicLongArray array = (AtomicLongArray) value;
		writer.beginArray();
		for (int i = 0, length = array.length(); i < length; i++) {
			// Each element is read with get and passed to the delegate as a boxed Long.
			delegate.write(writer, array.get(i));
		}
		writer.endArray();
	}
}
