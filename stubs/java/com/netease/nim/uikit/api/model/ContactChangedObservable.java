// Stand-in for the NetEase IM UIKit: tells registered observers that contacts were added, updated or removed.
package com.netease.nim.uikit.api.model;

import java.util.ArrayList;
import java.util.List;

public class ContactChangedObservable {

    public interface ContactChangedObserver {
        void onAddedOrUpdated(List<String> accounts);

        void onDeleted(List<String> accounts);
    }

    private final List<ContactChangedObserver> observers = new ArrayList<>();

    public synchronized void registerObserver(ContactChangedObserver observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public synchronized void notifyAddedOrUpdated(List<String> accounts) {
        for (ContactChangedObserver o : new ArrayList<>(observers)) {
            o.onAddedOrUpdated(accounts);
        }
    }

    public synchronized void notifyDelete(List<String> accounts) {
        for (ContactChangedObserver o : new ArrayList<>(observers)) {
            o.onDeleted(accounts);
        }
    }
}
