/*
 * Department holder built with true passed to the parent's one-argument constructor.
 */
package com.vallevia.idealschool.contact.viewholder;

public class DepartmentSelectNodeHolder extends DepartmentNodeHolder {

    public DepartmentSelectNodeHolder() {
        super(true);
    }
}
