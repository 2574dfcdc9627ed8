package com.syretor.address.webservice;

import org.json.JSONObject;

public interface OnResultListener {

    // if response is successful
    void onSuccessfullyResponse(JSONObject result, String tag);

    // if failed to reach server or no internet connection
    void onError(String error, String tag);

    // if negative response received from server
    void onFailureResponse(JSONObject result, String tag);
}
