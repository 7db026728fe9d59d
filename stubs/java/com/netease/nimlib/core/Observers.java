// Stand-in for the NetEase IM SDK (not served by any registry): a list of observers; each event is delivered on the main looper.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.Observer;

import java.util.concurrent.CopyOnWriteArrayList;

public class Observers<T> {
    private final CopyOnWriteArrayList<Observer<T>> list = new CopyOnWriteArrayList<>();

    public void register(Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            list.addIfAbsent(observer);
        } else {
            list.remove(observer);
        }
    }

    public void post(final T event) {
        ImCore.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : list) {
                    o.onEvent(event);
                }
            }
        });
    }
}
