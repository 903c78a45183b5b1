package com.dd.limocar.network;

import com.dd.limocar.helpers.Common;
import com.dd.limocar.helpers.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Status and message of a back end answer.
 */
public class ResponseHelper {
    private final String mBody;

    public ResponseHelper(String body) {
        mBody = body;
    }

    public ResponceBody getResponseObject() {
        ResponceBody responceBody = new ResponceBody();
        try {
            JSONObject json = new JSONObject(mBody);
            responceBody.isSuccess = "success".equalsIgnoreCase(json.optString("Status"));
            String message = Common.emptyNullsJson(json, "ErrorMessage");
            responceBody.errorMessage = message.isEmpty() ? Common.emptyNullsJson(json, "Message") : message;
        } catch (JSONException e) {
            LogHelper.errorLog(e.toString());
        }
        return responceBody;
    }

    /**
     * isSuccess when Status is "success" in any case; errorMessage is the ErrorMessage, else the
     * Message, else "".
     */
    public static class ResponceBody {
        public boolean isSuccess;
        public String errorMessage = "";
    }
}
