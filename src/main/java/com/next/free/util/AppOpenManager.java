package com.next.free.util;

/**
 * The app-open ad. The ad network is a stand-in with no ad to give, so none is ever showing.
 */
public class AppOpenManager {

    public static boolean isShowing = false;
}
