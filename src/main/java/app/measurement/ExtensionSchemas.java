/*
 * Builds two extension schemas once, at class load. The lite one always exists; the full one
 * exists only if reflection can load and construct it.
 */
package app.measurement;

public final class ExtensionSchemas {
    public static final ExtensionSchema<?> fullSchema;
    public static final ExtensionSchema<?> liteSchema;
    static {
        ExtensionSchema<?> extensionSchema = null;
        try {
            Class clazz = Class.forName("com.google.protobuf.ExtensionSchemaFull");
            extensionSchema = (ExtensionSchema<?>)clazz.getDeclaredConstructor().newInstance();
        } catch (Exception ignored) {
            // left null when the class is not available
        }
        // Stays null after any exception, so callers must check it.
        fullSchema = extensionSchema;
        liteSchema = new ExtensionSchemaLite();
    }
}
