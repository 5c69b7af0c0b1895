/*
 * Holds the drawable resource id that JPushHelper sets as the notification status-bar icon.
 */
package com.lc.pushlib;

public final class PushRes {

    public static final class Drawable {

        public static final int ic_launcher = 2131492868;
    }

}
