/*
 * Delivers posted objects to registered subscribers on the main thread. register records each
 * public one-argument onEventMainThread method, and post picks every subscription whose parameter
 * type accepts the event, calling it directly on the main thread or queueing it there otherwise.
 */
package com.gardavel.multidownload.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 事件总线: 订阅者的public单参数方法onEventMainThread在主线程接收事件.
 * 参数类型能接收该事件的方法都会被调用.
 */
public class EventBus {
    private static EventBus defaultInstance;

    private final List<Subscription> subscriptions = new ArrayList<Subscription>();

    public static synchronized EventBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new EventBus();
        }
        return defaultInstance;
    }

    public synchronized void register(Object subscriber) {
        // Registering the same object twice adds duplicate subscriptions, so each event then
        // reaches it twice.
        for (Method method : subscriber.getClass().getMethods()) {
            if ("onEventMainThread".equals(method.getName()) && method.getParameterTypes().length == 1) {
                subscriptions.add(new Subscription(subscriber, method));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        // Walking backwards keeps indexes valid while removing; subscribers are matched by
        // identity, not equals.
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).subscriber == subscriber) {
                subscriptions.remove(i);
            }
        }
    }

    public void post(final Object event) {
        List<Subscription> targets = new ArrayList<Subscription>();
        // Targets are copied under the lock and called outside it, so a handler may register or
        // unregister without deadlock; a null event throws NullPointerException.
        synchronized (this) {
            for (Subscription s : subscriptions) {
                // A handler taking a supertype, such as Object, receives every event.
                if (s.method.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
                    targets.add(s);
                }
            }
        }
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        for (final Subscription s : targets) {
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    s.invoke(event);
                }
            };
            if (mainThread) {
                call.run();
            } else {
                // Queued calls run later in post order, and run even if the subscriber
                // unregistered in the meantime.
                new Handler(Looper.getMainLooper()).post(call);
            }
        }
    }

    private static class Subscription {
        final Object subscriber;
        final Method method;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
        }

        void invoke(Object event) {
            try {
                // Handler exceptions are printed and swallowed, so one failing subscriber does not
                // stop the others.
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
