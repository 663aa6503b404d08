/*
 * Keeps each registered object with its public @Subscribe methods that take one parameter. post
 * copies the registry under the lock, then, outside the lock, calls each method whose parameter
 * type accepts the event. A MAIN-mode method posted from another thread is queued to the main
 * looper, and every other delivery runs at once on the posting thread. A queued delivery is
 * dropped if its subscriber unregistered in the meantime.
 */
package event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qg.eventbus.Subscribe;
import com.qg.eventbus.ThreadMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers an event to every registered method annotated with {@link Subscribe} whose one
 * parameter accepts it.
 */
public class EventBus
{
    private static final EventBus INSTANCE = new EventBus();

    /**
     * Keyed by reference, so two subscribers that are equal by equals() stay separate.
     */
    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();

    public static EventBus getInstance() { return INSTANCE; }

    public synchronized void register(Object subscriber)
    {
        List<Method> methods = new ArrayList<>();
        // getMethods lists only public methods, inherited ones included.
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        // Registering again replaces the list, so deliveries are not doubled.
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) { subscribers.remove(subscriber); }

    public void post(Object event)
    {
        Map<Object, List<Method>> snapshot;
        synchronized (this) {
            snapshot = new IdentityHashMap<>(subscribers);
        }
        for (Map.Entry<Object, List<Method>> entry : snapshot.entrySet()) {
            for (Method method : entry.getValue()) {
                // isInstance also matches subtypes, so a method that takes Object receives every
                // event.
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Runnable delivery = () -> invoke(entry.getKey(), method, event);
                boolean onMain = Looper.myLooper() == Looper.getMainLooper();
                if (method.getAnnotation(Subscribe.class).threadMode() == ThreadMode.MAIN && !onMain) {
                    new Handler(Looper.getMainLooper()).post(delivery);
                } else {
                    delivery.run();
                }
            }
        }
    }

    private void invoke(Object subscriber, Method method, Object event)
    {
        synchronized (this) {
            // A subscriber that left before a posted delivery ran gets nothing.
            if (!subscribers.containsKey(subscriber)) return;
        }
        try {
            method.invoke(subscriber, event);
        } catch (Exception e) {
            // A failing handler is logged, and the other deliveries go on.
            Log.e("EventBus", "delivery to " + method + " failed", e);
        }
    }
}
