/*
 * Sends the current user's phone and images to the method that changes user details, and maps the
 * whole reply body with Gson onto MyResponseBody. Unlike the shop list parser, the full body is
 * mapped, so the reply's data member lands in the data string field.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.common.CommonData;

import org.json.JSONObject;

/**
 * 修改用户信息
 * 
 */
public class UpdateUserInfoParser extends BasicParser<UpdateUserInfoParser.MyResponseBody> {

    public UpdateUserInfoParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public MyResponseBody parseData(String bodyData) {
        // An empty body gives null without parsing; a parse failure is printed and also yields
        // null.
        MyResponseBody resultBody = null;
        if (!TextUtils.isEmpty(bodyData)) {
            try {
                Gson gson = new Gson();
                resultBody = gson.fromJson(bodyData, new TypeToken<MyResponseBody>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultBody;
    }

    public static final class MyResponseBody extends ResponseBody {

        /**
         * Gson fills this from a JSON string value; a data value that is an object or array makes
         * fromJson throw, which parseData turns into null.
         */
        public String data;

    }

    public static final class MyRequestBody extends RequestBody {
        public MyRequestBody() {
            servReqInfo = new ServReqInfo();
            servReqInfo.method = "/User/ModifyUserDetails";
            servReqInfo.intVer = "v1.0.0";
            servReqInfo.testFlag = "true";
        }

        public MyRequestBody setParameter(String phone, String imgs) {
            // userID and userType come from CommonData.mUserInfo, so a logged-in user must exist
            // before this call.
            parameter.userID = CommonData.mUserInfo.userId;
            parameter.userType = CommonData.mUserInfo.userType;
            parameter.phone = phone;
            parameter.imgs = imgs;
            return this;
        }

        public Parameter parameter = new Parameter();

        public class Parameter {
            public String userID;
            public String userType;
            public String phone;
            public String imgs;
        }
    }
}
