package com.vallevia.idealschool.my.model;

/**
 * One row of a settings list (MySettingsAdapter): the id the click handler switches on, the row
 * type the adapter draws, the texts, the switch state and the account of a head row.
 */
public class SettingTemplate {
    private final int id;
    private final int type;
    private String title;
    private String detail;
    private String detail2;
    private boolean checked;
    private String account;

    public SettingTemplate(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public SettingTemplate(int id, String title, int type) {
        this(id, type);
        this.title = title;
    }

    /** A one-dp line (type 5). */
    public static SettingTemplate addLine() {
        return new SettingTemplate(0, 5);
    }

    /** A ten-dp gap (type 9). */
    public static SettingTemplate add10dpLine() {
        return new SettingTemplate(0, 9);
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** The head row's second detail, shown in place of the first. */
    public String getDetail2() {
        return detail2;
    }

    public void setDetail2(String detail2) {
        this.detail2 = detail2;
    }

    public boolean getChekced() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
