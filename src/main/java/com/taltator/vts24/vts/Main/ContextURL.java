/*
 * Maps the fixed profile name in SERVER_NAME to a push sender id and a backend host address.
 * LoginActivity calls getSenderID before it registers with Google Cloud Messaging. Each getter
 * writes its answer into a static field and returns that field, so the fields keep the last value
 * computed.
 */
package com.taltator.vts24.vts.Main;

public class ContextURL {

    /**
     * Public and mutable. It stays null until getServerIP matches a name or other code assigns it.
     */
    public static String SERVER_IP=null;
    public static final int SERVER_PORT = 2129;
    /**
     * Selects the branch both getters take. With "VTS", getSenderID picks the third sender id and
     * getServerIP picks the fourth address.
     */
    static String SERVER_NAME = "VTS";
    static String SENDER_ID = null;


    /**
     * Compares names with exact, case-sensitive equals. "MyCarCity" or an unmatched name returns
     * whatever SENDER_ID already holds, which is null on a first call. SATCOP1 to SATCOP3,
     * UFFIZIO, IOCL and TEST share the VTS sender id.
     */
    public static String getSenderID() {

        if (SERVER_NAME.equals("MyCarCity")) {
            // MyCarCity leaves the sender id unchanged
        } else if (SERVER_NAME.equals("ANS")) {
            SENDER_ID = "YOUR_SENDER_ID_1";
        } else if (SERVER_NAME.equals("TACMAC")) {
            SENDER_ID = "YOUR_SENDER_ID_2";
        } else if (SERVER_NAME.equals("VTS")) {
            SENDER_ID = "YOUR_SENDER_ID_3";
        } else if (SERVER_NAME.equals("Penetrate Mont")) {
            SENDER_ID = "YOUR_SENDER_ID_4";
        } else if (SERVER_NAME.equals("NTPL")) {
            SENDER_ID = "YOUR_SENDER_ID_5";
        } else if (SERVER_NAME.equals("SATCOP1")) {
            SENDER_ID = "YOUR_SENDER_ID_3";
        } else if (SERVER_NAME.equals("SATCOP2")) {
            SENDER_ID = "YOUR_SENDER_ID_3";
        } else if (SERVER_NAME.equals("SATCOP3")) {
            SENDER_ID = "YOUR_SENDER_ID_3";
        } else if (SERVER_NAME.equals("UFFIZIO")) {
            SENDER_ID = "YOUR_SENDER_ID_3";
        } else if (SERVER_NAME.equals("IOCL")) {
            SENDER_ID = "YOUR_SENDER_ID_3";
        } else if (SERVER_NAME.equals("TEST")) {
            SENDER_ID = "YOUR_SENDER_ID_3";
        }
        return SENDER_ID;
    }

    /**
     * Uses the same name chain as getSenderID. A name with no branch returns the previous
     * SERVER_IP, or null if nothing has set it.
     */
    public static String getServerIP() {
        if (SERVER_NAME.equals("MyCarCity")) {
            SERVER_IP = "203.0.113.1";
        } else if (SERVER_NAME.equals("ANS")) {
            SERVER_IP = "203.0.113.2";
        } else if (SERVER_NAME.equals("TACMAC")) {
            SERVER_IP = "203.0.113.3";
        } else if (SERVER_NAME.equals("VTS")) {
            SERVER_IP = "203.0.113.4";
        } else if (SERVER_NAME.equals("Penetrate Mont")) {
            SERVER_IP = "203.0.113.5";
        } else if (SERVER_NAME.equals("NTPL")) {
            SERVER_IP = "203.0.113.6";
        } else if (SERVER_NAME.equals("SATCOP1")) {
            SERVER_IP = "203.0.113.7";
        } else if (SERVER_NAME.equals("SATCOP2")) {
            SERVER_IP = "203.0.113.8";
        } else if (SERVER_NAME.equals("SATCOP3")) {
            SERVER_IP = "203.0.113.9";
        } else if (SERVER_NAME.equals("UFFIZIO")) {
            SERVER_IP = "203.0.113.10";
        } else if (SERVER_NAME.equals("IOCL")) {
            SERVER_IP = "203.0.113.11";
        } else if (SERVER_NAME.equals("TEST")) {
            SERVER_IP = "192.168.0.67";
        }
        return SERVER_IP;
    }
}
