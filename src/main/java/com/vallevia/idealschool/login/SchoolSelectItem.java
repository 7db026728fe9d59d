/*
 * Carries one school's selection data (id, name, code, logo and server URLs, root department id)
 * as public strings that pass between Android components through a Parcel. The parcel constructor
 * reads the six strings in exactly the order writeToParcel writes them, and CREATOR hands that
 * constructor to the framework.
 */
package com.vallevia.idealschool.login;

import android.os.Parcel;
import android.os.Parcelable;

public class SchoolSelectItem implements Parcelable {
    public String id;
    public String name;
    public String code;
    public String logo_url;
    public String server_url;
    public String root_dept_id;

    public SchoolSelectItem() {
    }

    /**
     * The read order must match writeToParcel field for field, since swapping two reads would
     * silently swap their values.
     */
    protected SchoolSelectItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        code = in.readString();
        logo_url = in.readString();
        server_url = in.readString();
        root_dept_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(logo_url);
        dest.writeString(server_url);
        dest.writeString(root_dept_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SchoolSelectItem> CREATOR = new Creator<SchoolSelectItem>() {
        @Override
        public SchoolSelectItem createFromParcel(Parcel in) {
            return new SchoolSelectItem(in);
        }

        @Override
        public SchoolSelectItem[] newArray(int size) {
            return new SchoolSelectItem[size];
        }
    };
}
