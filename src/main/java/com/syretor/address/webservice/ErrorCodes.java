/*
 * Gives each error case a fixed integer code read through getValue(); codes 13 to 18 are skipped,
 * so ordinal() differs from the code.
 */
package com.syretor.address.webservice;

public enum ErrorCodes {

    smsPanelError(1),
    repeatedPhoneNumber(2),
    noSuchData(3),
    invalidVerificationCode(4),
    databaseError(5),
    emptyParams(6),
    repeatedDeviceID(7),
    noSuchDeviceID(8),
    invalidUserPass(9),
    inactiveUser(10),
    unknownUser(11),
    takenMarket(12),
    inactiveMarket(19);

    int value;

    ErrorCodes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
