package com.trenzlr.eventlistener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the trenzlr EventListener library (not served by any registry here): a process-wide, thread-safe named event bus. */
public final class EventListener {
    private static final EventListener INSTANCE = new EventListener();
    private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

    public interface Listener {
        void onEvent(Object event);
    }

    private EventListener() {
    }

    public static EventListener getInstance() {
        return INSTANCE;
    }

    /** Calls every listener registered under name, synchronously on the calling thread. */
    public void post(Object event, String name) {
        List<Listener> list = listeners.get(name);
        if (list != null) {
            for (Listener l : list) {
                l.onEvent(event);
            }
        }
    }

    public void post(String name) {
        post(null, name);
    }

    public void register(String name, Listener listener) {
        listeners.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregister(String name, Listener listener) {
        List<Listener> list = listeners.get(name);
        if (list != null) {
            list.remove(listener);
        }
    }
}
