/*
 * Builds the change-password request for the current user; the parser reuses LoginParser's
 * response type, and parseData returns null for any body, so nothing is read from the reply.
 */
package com.lorvilio.jxtp.parser;

import com.obvalin.aic.model.RequestBody;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.util.StringUtil;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class UpdatePwdParser extends BasicParser<LoginParser.MyResponseBody> {

    public UpdatePwdParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public LoginParser.MyResponseBody parseData(String bodyData) {

        return null;
    }

    public static final class MyRequestBody extends RequestBody {
        public MyRequestBody() {
            servReqInfo = new ServReqInfo();
            servReqInfo.method = "/User/ChangePassword";
            servReqInfo.intVer = "v1.0.0";
            servReqInfo.testFlag = "true";
        }

        public MyRequestBody setParameter(String oldPassword, String password) {
            // The phone comes from CommonData.mUserInfo, which must already be set; both passwords
            // are sent as the upper-case hex MD5 text from StringUtil.md5 rather than as typed.
            parameter.phone = CommonData.mUserInfo.phoneNo;
            parameter.oldPassword = StringUtil.md5(oldPassword);
            parameter.password = StringUtil.md5(password);
            return this;
        }

        public Parameter parameter = new Parameter();

        public class Parameter {
            public String phone;
            public String oldPassword;
            public String password;
        }
    }
}
