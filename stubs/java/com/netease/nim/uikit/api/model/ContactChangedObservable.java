// Stand-in for the NetEase IM UIKit: where contact changes are announced; the stand-in's lists read contacts afresh, so no observer registers here.
package com.netease.nim.uikit.api.model;

import java.util.List;

public class ContactChangedObservable {

    public void notifyAddedOrUpdated(List<String> accounts) {
    }

    public void notifyDelete(List<String> accounts) {
    }
}
