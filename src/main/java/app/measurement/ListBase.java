package app.measurement;

/**
 * Base of the list holders.
 */
public abstract class ListBase {
}
