/*
 * Contact select holder fixed in multi mode, showing the shared-selection checkbox.
 */
package com.vallevia.idealschool.contact.viewholder;

public class NewContactsMultiSelectHolder extends NewContactsSelectHolder {
    public NewContactsMultiSelectHolder() {
        super(true);
    }
}
