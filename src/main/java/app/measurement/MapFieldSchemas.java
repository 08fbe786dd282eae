/*
 * Holds map field schemas: the lite schema is always built, while the full schema is loaded by
 * reflection and stays null when that class cannot be found or created.
 */
package app.measurement;

public final class MapFieldSchemas {
  public static final MapFieldSchema FULL_SCHEMA = loadSchemaForFullRuntime();
  public static final MapFieldSchema LITE_SCHEMA = new MapFieldSchema();

  private static MapFieldSchema loadSchemaForFullRuntime() {
    try {
      Class<?> clazz = Class.forName("com.google.protobuf.MapFieldSchemaFull");
      return (MapFieldSchema) clazz.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      return null;
    }
  }
}
