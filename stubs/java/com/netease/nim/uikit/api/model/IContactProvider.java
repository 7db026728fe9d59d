// Stand-in for the NetEase IM UIKit: friend data of the signed-in account.
package com.netease.nim.uikit.api.model;

public interface IContactProvider {
    /** The alias the signed-in user gave the account, or null. */
    String getAlias(String account);
}
