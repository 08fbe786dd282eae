package app.measurement;

/**
 * Marks a factory of message schemas.
 */
public interface SchemaFactory {
}
