/*
 * Gson adapter for a nullable float that maps JSON null to null in both directions and narrows the
 * numbers it reads to float.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NullableFloatAdapter extends TypeAdapter {
	public NullableFloatAdapter(Gson gson) {
	}



	@Override
	public Object read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		// The number is parsed as a double and then narrowed, so 0.1 becomes the nearest float
		// value.
		return (float) reader.nextDouble();
	}



	@Override
	public void write(JsonWriter writer, Object value) throws IOException {
		Number f = (Number) value;
		if (f == null) {
			writer.nullValue();
			return;
		}
		// The check runs on the float value, so a finite Double such as 1e39 overflows to infinity
		// and is rejected.
		if (Float.isNaN(f.floatValue()) || Float.isInfinite(f.floatValue())) {
			throw new IllegalArgumentException("JSON has no NaN or infinite numbers: " + f);
		}
		writer.value(f);
	}
}
