package app.measurement;

/**
 * Schema of map fields; MapFieldSchemas.LITE_SCHEMA is the lite runtime's instance.
 */
public class MapFieldSchema {
}
