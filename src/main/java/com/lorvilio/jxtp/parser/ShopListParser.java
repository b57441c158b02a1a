/*
 * Builds the request bodies for shop listing calls and turns a reply into a count and a list of
 * ShopInfo. A caller creates MyRequestBody and calls one setParameter overload, which picks the
 * server method and fills the shared Parameter object. parseData receives the reply body text,
 * reads only its "data" member and maps that member with Gson onto MyResponseBody.
 */
package com.lorvilio.jxtp.parser;

import android.text.TextUtils;

import com.obvalin.aic.model.RequestBody;
import com.obvalin.aic.model.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.ShopInfo;

import java.util.List;

import org.json.JSONObject;

public class ShopListParser extends BasicParser<ShopListParser.MyResponseBody> {

    public ShopListParser(String jsonStr) {
        super(jsonStr);
    }

    public ShopListParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public MyResponseBody parseData(String bodyData) {
        // Returns null when the body is empty, has no non-null "data" member, or fails to parse;
        // exceptions are printed and swallowed, so callers must check for null.
        MyResponseBody resultBody = null;
        if (!TextUtils.isEmpty(bodyData)) {
            try {
                JSONObject object = new JSONObject(bodyData);

                if(object.has("data") && !object.isNull("data")){
                    Gson gson = new Gson();
                    // getString turns the data object back into JSON text, so Gson can map its
                    // count and list members onto the fields of the same names.
                    resultBody = gson.fromJson(object.getString("data"), new TypeToken<MyResponseBody>() {}.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultBody;
    }

    public static final class MyResponseBody extends ResponseBody {

       public int count;

        public List<ShopInfo> list;

    }

    /**
     * Every overload sets servReqInfo.method, so the last setParameter call decides the endpoint;
     * fields filled by an earlier overload stay in parameter and are sent too.
     */
    public static final class MyRequestBody extends RequestBody {
        public MyRequestBody() {
            servReqInfo = new ServReqInfo();
            servReqInfo.intVer = "v1.0.0";
            servReqInfo.testFlag = "true";
        }

        public MyRequestBody setParameter(String longitude, String latitude) {
            servReqInfo.method = "/Business/Recommend";
            // The recommend query always asks for page 1 with 13 shops, whatever paging the caller
            // may want.
            parameter.pageNo = 1;
            parameter.pageSize = 13;
            parameter.longitude = longitude;
            parameter.latitude = latitude;
            return this;
        }

        public MyRequestBody setParameter(int pageNo, int pageSize) {
            servReqInfo.method = "/Business/findFocusBusiness";
            // Reads the user id from CommonData.mUserInfo, so a logged-in user must be set before
            // this call or it throws NullPointerException.
            parameter.accountId = CommonData.mUserInfo.userId;
            parameter.pageNo = pageNo;
            parameter.pageSize = pageSize;
            return this;
        }

        public MyRequestBody setParameter(String keywords, int pageNo, int pageSize) {
            servReqInfo.method = "/Business/QueryBySearchText";
            parameter.searchText = keywords;
            parameter.pageNo = pageNo;
            parameter.pageSize = pageSize;
            return this;
        }

        public MyRequestBody setParameter(int pageNo, int pageSize, String type) {
            // Uses the same method as the keyword overload but sets type instead of searchText.
            servReqInfo.method = "/Business/QueryBySearchText";
            parameter.pageNo = pageNo;
            parameter.pageSize = pageSize;
            parameter.type = type;
            return this;
        }

        public Parameter parameter = new Parameter();

        public class Parameter {
            public String accountId;
            public String searchText;
            public String type;
            public int pageNo;
            public int pageSize;

            public String latitude;

            public String longitude;

        }


    }

}
