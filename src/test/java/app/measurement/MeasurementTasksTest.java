/*
 * Tests the measurement task classes against a recording fake of MeasurementService. Each task
 * runs to completion, and the call it made is compared with the expected method name and
 * arguments, which checks both how mode numbers route to methods and which timestamps the tasks
 * pass. Other tests cover waiting tasks with no service bound, the lifecycle callbacks' forwarding
 * of events and saved state, and the listener adapter.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.MeasurementService;
import com.google.android.gms.internal.measurement.zzbs;
import com.google.android.gms.internal.measurement.zzn;
import com.google.android.gms.measurement.internal.zzgq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTasksTest {

    private final zzbs holder = new zzbs();
    /**
     * Each entry is one call: the method name first, then its arguments in order.
     */
    private final List<List<Object>> calls = new ArrayList<>();
    /**
     * The bundle the fake completes every receiver argument with; a test fills it to see the reply
     * passed back.
     */
    private final Bundle reply = new Bundle();

    /** Binds a service that records each call (wrapped arguments unwrapped) and answers every receiver with reply. */
    @Before
    public void bindRecordingService() {
        // Tasks built on this holder then reach the proxy, and every interface method lands in the
        // one handler below.
        holder.i = (MeasurementService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MeasurementService.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>(Arrays.asList((Object) method.getName()));
                    for (Object arg : args) {
                        // Wrapped objects are unwrapped so the expected lists can hold the
                        // activity itself.
                        call.add(arg instanceof IObjectWrapper ? ObjectWrapper.unwrap((IObjectWrapper) arg) : arg);
                        // The receiver is completed during the call itself, before run returns.
                        if (arg instanceof zzn) ((zzn) arg).zzb(reply);
                    }
                    calls.add(call);
                    return null;
                });
    }

    /** Runs the task on the holder's executor (an exception thrown out of run() fails the test) and returns its call. */
    private List<Object> run(ServiceTask task) throws Exception {
        holder.c.submit(task).get();
        // Takes the oldest call, or null when the task made none, as happens with no service
        // bound.
        return calls.isEmpty() ? null : calls.remove(0);
    }

    private static List<Object> call(Object... parts) {
        return Arrays.asList(parts);
    }

    @Test
    public void eachClientTaskMakesItsCallWithItsArguments() throws Exception {
        Bundle params = new Bundle();
        zzn result = new zzn();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        EventInterceptor interceptor = new EventInterceptor() { };
        EventListenerAdapter adapter = new EventListenerAdapter(null);

        // An explicit timestamp of 7 reaches the service unchanged, as the last argument.
        assertEquals(call("logEvent", "app", "e", params, true, false, 7L), run(new LogEventTask(holder, 7L, "app", "e", params, true, false)));
        ServiceTask task = new LogEventTask(holder, null, "app", "e", params, false, true);
        // With a null timestamp the task passes its own timestamp field instead.
        assertEquals(call("logEvent", "app", "e", params, false, true, task.timestamp), run(task));
        task = new SetUserPropertyTask(holder, "app", "p", 3, true);
        assertEquals(call("setUserProperty", "app", "p", 3, true, task.timestamp), run(task));
        task = new PerformActionTask(holder, params, result);
        assertEquals(call("performAction", params, result, task.timestamp), run(task));
        assertEquals(call("getTestFlag", result, 4), run(new GetTestFlagTask(holder, result, 4)));
        // Only the two strings come from the task's arguments; the leading 5 and the trailing
        // nulls are supplied by the task.
        assertEquals(call("logHealthData", 5, "h", "v", null, null), run(new LogHealthDataTask(holder, "h", "v")));
        task = new CurrentScreenTask(holder, activity, "Main", "MainActivity");
        assertEquals(call("setCurrentScreen", activity, "Main", "MainActivity", task.timestamp), run(task));
        task = new ConditionalEventTask(holder, params, 0);
        assertEquals(call("setConditionalUserProperty", params, task.timestamp), run(task));
        // The last constructor number picks the method: 0 sets a conditional property from the
        // bundle, 2 asks for the screen name.
        assertEquals(call("getCurrentScreenName", result), run(new ConditionalEventTask(holder, result, 2)));
        assertEquals(call("getConditionalUserProperties", "app", "p", result), run(new ConditionalPropertiesFetchTask(holder, "app", "p", result)));
        assertEquals(call("clearConditionalUserProperty", "app", "p", params), run(new ConditionalPropertyClearTask(holder, "app", "p", params)));
        task = new SingleValueTask(holder, "user", 0);
        assertEquals(call("setUserId", "user", task.timestamp), run(task));
        task = new SingleValueTask(holder, "unit", 1);
        // Mode 1 passes the task's elapsedRealtime field, not its timestamp.
        assertEquals(call("beginAdUnitExposure", "unit", task.elapsedRealtime), run(task));
        task = new MultiTypeTask(holder, true, 0);
        assertEquals(call("setMeasurementEnabled", true, task.timestamp), run(task));
        task = new MultiTypeTask(holder, null, 0);
        // A null value with mode 0 clears the setting instead of setting it.
        assertEquals(call("clearMeasurementEnabled", task.timestamp), run(task));
        assertEquals(call("getGmpAppId", result), run(new MultiTypeTask(holder, result, 1)));
        assertEquals(call("unregisterOnMeasurementEventListener", adapter), run(new MultiTypeTask(holder, adapter, 2)));
        assertEquals(call("setDefaultEventParameters", params), run(new DefaultParamsOrActivityTask(holder, params)));
        assertEquals(call("setEventInterceptor", interceptor), run(new InterceptorOrActivityResumeTask(holder, interceptor)));
        assertEquals(call("getMaxUserProperties", "app", result), run(new UserPropertyOrSaveStateTask(holder, "app", result)));
    }

    /** A receiver that records whether it was completed, and with what. */
    private static final class Receiver extends zzn {
        /**
         * Every bundle the receiver was completed with, in order, including null.
         */
        final List<Bundle> replies = new ArrayList<>();

        @Override
        public void zzb(Bundle bundle) {
            replies.add(bundle);
            super.zzb(bundle);
        }
    }

    @Test
    public void withoutServiceTheWaitingTasksCompleteTheirReceiverWithNull() throws Exception {
        // With no service bound, each waiting task must still complete its receiver exactly once,
        // with null.
        holder.i = null;
        Receiver[] receivers = new Receiver[6];
        for (int n = 0; n < receivers.length; n++) receivers[n] = new Receiver();
        run(new PerformActionTask(holder, new Bundle(), receivers[0]));
        run(new GetTestFlagTask(holder, receivers[1], 1));
        run(new UserPropertyOrSaveStateTask(holder, "app", receivers[2]));
        run(new ConditionalEventTask(holder, receivers[3], 1));
        run(new ConditionalPropertiesFetchTask(holder, "app", "p", receivers[4]));
        run(new MultiTypeTask(holder, receivers[5], 1));
        for (Receiver receiver : receivers) assertEquals(Arrays.asList((Bundle) null), receiver.replies);
    }

    @Test
    public void lifecycleCallbacksForwardEachEventAndCopyTheSavedState() throws Exception {
        // Registered on the application, so the activity built below reports every lifecycle step
        // to it.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new LifecycleCallbacks(holder));
        // The fake answers the save-state call with this bundle, which should end up in out.
        reply.putString("screen", "Main");
        Bundle screenService = new Bundle();
        Bundle saved = new Bundle();
        saved.putBundle("com.google.app_measurement.screen_service", screenService);
        // Only the screen-service bundle should be forwarded at creation; this key must be
        // dropped.
        saved.putString("other", "dropped");
        Bundle out = new Bundle();

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create(saved).start().resume();
        holder.c.submit(() -> { }).get(); // only the save task is then queued while the callback waits its 50 ms
        Activity activity = controller.saveInstanceState(out).pause().stop().destroy().get();
        holder.c.submit(() -> { }).get();

        // Read after the run; every recorded time must equal it, which holds only while
        // Robolectric's clock stays still.
        long time = SystemClock.elapsedRealtime();
        List<Object> created = calls.get(0);
        // The forwarded bundle differs from saved, which still holds two keys, so it is taken from
        // the call and checked by content.
        Bundle forwarded = (Bundle) created.get(2);
        assertEquals(call("onActivityCreated", activity, forwarded, time), created);
        assertEquals(screenService, forwarded.getBundle("com.google.app_measurement.screen_service"));
        assertEquals(1, forwarded.size());
        // The order is start, resume, save, pause, stop, destroy; the save call's bundle is taken
        // from the call itself, so only its position is checked.
        assertEquals(Arrays.asList(call("onActivityStarted", activity, time), call("onActivityResumed", activity, time),
                call("onActivitySaveInstanceState", activity, calls.get(3).get(2), time), call("onActivityPaused", activity, time),
                call("onActivityStopped", activity, time), call("onActivityDestroyed", activity, time)), calls.subList(1, 7));
        // The reply reaches out only if the callback copied the receiver's bundle into the
        // activity's saved state.
        assertEquals("Main", out.getString("screen"));
    }

    @Test
    public void eventListenerAdapterPassesEventsOnAndIsIdentifiedByItsListener() {
        List<Object> events = new ArrayList<>();
        zzgq listener = (origin, event, data, timestamp) -> events.addAll(call(origin, event, data, timestamp));
        Bundle data = new Bundle();
        EventListenerAdapter adapter = new EventListenerAdapter(listener);

        adapter.zzd("app", "e", data, 9L);

        assertEquals(call("app", "e", data, 9L), events);
        // The adapter reports the listener's identity hash, so two adapters around one listener
        // give the same value.
        assertEquals(System.identityHashCode(listener), adapter.zze());
    }
}
