/*
 * TeachLeadSelectHolder fixed in multi mode, so each row shows its checkbox.
 */
package com.vallevia.idealschool.contact.viewholder;

public class TeachLeadMultiSelectHolder extends TeachLeadSelectHolder {
    public TeachLeadMultiSelectHolder() {
        super(true);
    }
}
