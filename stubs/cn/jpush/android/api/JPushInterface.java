/*
 * Stand-in for the JPush client SDK and its push server, which no registry here serves.
 * It keeps the alias, the registration id (made once at random) and the badge number in the
 * app's SharedPreferences "jpush".
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        preferences(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        preferences(context).edit().remove("alias").apply();
    }

    public static String getRegistrationID(Context context) {
        String id = preferences(context).getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences(context).edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void setBadgeNumber(Context context, int num) {
        preferences(context).edit().putInt("badge_number", num).apply();
    }
}
