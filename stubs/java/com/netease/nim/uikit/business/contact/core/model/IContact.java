// Stand-in for the NetEase IM UIKit: a contact shown in the contact lists.
package com.netease.nim.uikit.business.contact.core.model;

public interface IContact {

    interface Type {
        int Friend = 0x1;
        int Team = 0x2;
        int TeamMember = 0x3;
    }

    String getContactId();

    int getContactType();

    String getDisplayName();
}
