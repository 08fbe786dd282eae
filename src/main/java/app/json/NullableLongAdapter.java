/*
 * Gson adapter for a nullable long that writes numbers as JSON strings and reads them back with
 * nextLong.
 */
package app.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NullableLongAdapter extends TypeAdapter {


	@Override
	public Object read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		return reader.nextLong();
	}

	@Override
	public void write(JsonWriter writer, Object value) throws IOException {
		Number l = (Number) value;
		if (l == null) {
			writer.nullValue();
			return;
		}

		// toString makes 42 come out as the quoted string "42". nextLong in read accepts such
		// strings as well as bare numbers, so the value round-trips.
		writer.value(l.toString());
	}
}
