/*
 * Pairs each error case with display text fetched from G.resources while the enum class
 * initializes, so each string is read once and then kept. G.resources must be non-null before any
 * constant is first used, or initialization fails.
 */
package com.syretor.address.webservice;

import com.syretor.address.R;
import com.syretor.address.app.G;

public enum ErrorMessages {

    noInternetAccess(G.resources.getString(R.string.error_internet_connection)),

    failure(G.resources.getString(R.string.error_code_default)),

    /**
     * Names mirror ErrorCodes, but only the resource id carries the number.
     */
    repeatedPhoneNumber(G.resources.getString(R.string.error_code_2)),
    invalidVerificationCode(G.resources.getString(R.string.error_code_4)),
    noSuchDeviceID(G.resources.getString(R.string.error_code_8)),
    invalidUserPass(G.resources.getString(R.string.error_code_9)),
    emptyParams(G.resources.getString(R.string.error_code_6)),
    inactiveUser(G.resources.getString(R.string.error_code_10)),
    unknownUser(G.resources.getString(R.string.error_code_11)),
    takenMarket(G.resources.getString(R.string.error_code_12)),
    inactiveMarket(G.resources.getString(R.string.error_code_19)),
    inactiveFeature(G.resources.getString(R.string.error_code_inactive_feature));

    String value;

    ErrorMessages(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
