/*
 * Stand-in for Google's app indexing Action: a plain value that the AppIndex stand-in ignores.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    /**
     * Ignores every argument; Play services builds an action from them.
     */
    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
