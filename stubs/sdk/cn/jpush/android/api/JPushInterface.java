// Stand-in for the JPush Android client's JPushInterface (cn.jpush.android.api), which no registry serves.
// A plain stand-in: there is no push service; setAlias records the alias and its sequence number.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** The last alias set, and the sequence number it was set with. */
    public static String alias;
    public static int aliasSequence;

    private JPushInterface() {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.aliasSequence = sequence;
        JPushInterface.alias = alias;
    }
}
