/*
 * Gson adapter for a double that may be null: a JSON null reads as null, and a null value writes
 * as JSON null.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NullableDoubleAdapter extends TypeAdapter {
	public NullableDoubleAdapter(Gson gson) {
	}


	@Override
	public Object read(JsonReader reader) throws IOException {
		// The null token must be consumed with nextNull so the reader moves past it.
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		return reader.nextDouble();
	}



	@Override
	public void write(JsonWriter writer, Object value) throws IOException {
		Number f = (Number) value;
		if (f == null) {
			writer.nullValue();
			return;
		}
		// NaN and infinities have no JSON form, so they throw here instead of reaching the writer.
		if (Double.isNaN(f.doubleValue()) || Double.isInfinite(f.doubleValue())) {
			throw new IllegalArgumentException("JSON has no NaN or infinite numbers: " + f);
		}
		writer.value(f);
	}
}
