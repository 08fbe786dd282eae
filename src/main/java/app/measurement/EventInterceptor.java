package app.measurement;

/**
 * An event interceptor handed to the measurement service by InterceptorOrActivityResumeTask. The
 * service calls it; nothing in this package does.
 */
public interface EventInterceptor {
}
