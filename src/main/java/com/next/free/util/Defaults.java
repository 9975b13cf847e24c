package com.next.free.util;

public class Defaults {

    /**
     * The config server on this machine; the "address" in prefs "twich_address_1" overrides it.
     */
    public final String address = "http://localhost:8080/";
}
