/*
 * Gson adapter that stores an AtomicLong as a plain JSON number by going through a wrapped long
 * adapter in both directions.
 */
package app.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public class AtomicLongAdapter extends TypeAdapter {
	public final TypeAdapter delegate;

	public AtomicLongAdapter(TypeAdapter longTypeAdaptor) {
		this.delegate = longTypeAdaptor;
	}


	@Override
	public Object read(JsonReader reader) throws IOException {
		Number value = (Number) delegate.read(reader);
		// longValue truncates whatever Number the delegate yields, so a Double 3.9 would become 3.
		return new AtomicLong(value.longValue());
	}

	@Override
	public void write(JsonWriter writer, Object value) throws IOException {
		AtomicLong atomic = (AtomicLong) value;
		delegate.write(writer, atomic.get());
	}
}
