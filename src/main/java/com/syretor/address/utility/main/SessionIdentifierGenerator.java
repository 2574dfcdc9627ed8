/*
 * Builds random identifiers from 130 secure random bits written in base 32, with every run of
 * digits removed so only letters remain.
 */
package com.syretor.address.utility.main;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class SessionIdentifierGenerator {
    private static SecureRandom random = new SecureRandom();

    public static String nextSessionId() {
        random = new SecureRandom();
        return new BigInteger(130, random).toString(32).replaceAll("[0-9]+","");
    }
}
