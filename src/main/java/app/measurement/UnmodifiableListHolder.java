/*
 * Captures once, at class load, the runtime class that Collections.unmodifiableList returns for an
 * empty list.
 */
package app.measurement;

import java.util.Collections;

public final class UnmodifiableListHolder extends ListBase
{
    public static final Class<?> unmodifiableListClass = Collections.unmodifiableList(Collections.emptyList()).getClass();
}
