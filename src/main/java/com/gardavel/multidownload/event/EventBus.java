package com.gardavel.multidownload.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件总线: 订阅者的public单参数方法按名字接收事件, onEvent在发布者线程,
 * onEventMainThread在主线程, onEventBackgroundThread在后台线程, onEventAsync在新的线程.
 * 参数类型能接收该事件的方法都会被调用.
 */
public class EventBus {
    private static EventBus defaultInstance;

    private final List<Subscription> subscriptions = new ArrayList<Subscription>();
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final ExecutorService async = Executors.newCachedThreadPool();

    public static synchronized EventBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new EventBus();
        }
        return defaultInstance;
    }

    public synchronized void register(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            ThreadMode mode = threadMode(method.getName());
            if (mode != null && method.getParameterTypes().length == 1) {
                subscriptions.add(new Subscription(subscriber, method, mode));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).subscriber == subscriber) {
                subscriptions.remove(i);
            }
        }
    }

    public void post(final Object event) {
        List<Subscription> targets = new ArrayList<Subscription>();
        synchronized (this) {
            for (Subscription s : subscriptions) {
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
            switch (s.mode) {
                case MainThread:
                    if (mainThread) {
                        call.run();
                    } else {
                        new Handler(Looper.getMainLooper()).post(call);
                    }
                    break;
                case BackgroundThread:
                    if (mainThread) {
                        background.execute(call);
                    } else {
                        call.run();
                    }
                    break;
                case Async:
                    async.execute(call);
                    break;
                default:
                    call.run();
                    break;
            }
        }
    }

    private static ThreadMode threadMode(String name) {
        if ("onEvent".equals(name)) {
            return ThreadMode.PostThread;
        } else if ("onEventMainThread".equals(name)) {
            return ThreadMode.MainThread;
        } else if ("onEventBackgroundThread".equals(name)) {
            return ThreadMode.BackgroundThread;
        } else if ("onEventAsync".equals(name)) {
            return ThreadMode.Async;
        }
        return null;
    }

    private static class Subscription {
        final Object subscriber;
        final Method method;
        final ThreadMode mode;

        Subscription(Object subscriber, Method method, ThreadMode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.mode = mode;
        }

        void invoke(Object event) {
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
