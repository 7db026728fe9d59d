package com.vallevia.idealschool.contact.viewholder;

/**
 * Lead-teacher row of the teacher list: the single-select lead row (border text, no checkbox).
 */
public class TeachLeadHolder extends TeachLeadSelectHolder {
}
