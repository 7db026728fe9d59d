/*
 * Department holder fixed in multi-select mode, so each row shows a clickable checkbox.
 */
package com.vallevia.idealschool.contact.viewholder;

public class DepartmentSelectNodeHolderD extends DepartmentNodeHolderD {

    public DepartmentSelectNodeHolderD() {
        super(true);
    }
}
