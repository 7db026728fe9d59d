/*
 * Login reply from RequestLogin: the ResponseBase status fields plus a nested data object holding
 * the user's ids, token, systems, class and department.
 */
package com.vallevia.idealschool.data.api;

import com.google.gson.annotations.SerializedName;
import com.vallevia.idealschool.data.models.UserSystem;

import java.util.ArrayList;

public class LoginResponse extends ResponseBase {
    public LoginResponseData data = new LoginResponseData();

    public class LoginResponseData {
        public String user_id;
        public String accid;
        public String token;
        public String type;
        public String name;
        public ArrayList<UserSystem> systems;
        /**
         * The JSON key "class" is a Java keyword, so it maps onto the field classa.
         */
        @SerializedName("class")
        public UserClass classa;
        public UsersItemDept department;

        public class UserClass {
            public String id;
            public String name;
        }
        public class UsersItemDept {
            public String id;
            public String name;
        }
    }

    /**
     * Formats the data object passed in, not this response's own data, as newline-separated lines;
     * the name line has no colon.
     */
    public String toString(LoginResponseData r){
        return "UserID:"+r.user_id+"\n"+
                "Accid:"+r.accid+"\n"+
                "Token:"+r.token+"\n"+
                "Type:"+r.type+"\n"+
                "Name"+r.name;
    }
};
