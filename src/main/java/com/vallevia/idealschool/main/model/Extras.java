/*
 * Defines a single shared string constant whose value is "account".
 */
package com.vallevia.idealschool.main.model;

public interface Extras {

    /**
     * 帐号
     */
    String EXTRA_ACCOUNT = "account";
}
