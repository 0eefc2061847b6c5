/*
 * Stateless static helpers: a connectivity check, date parsing and formatting in English, and two
 * intent or link builders that fall back when the app they target is missing. Each call builds
 * everything it needs, so the methods share nothing.
 */
package com.welbetro.news.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainUtils {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline, just as having no active network does.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Parses the start of the text with the pattern; null when it does not match.
     */
    public static Date toDate(String text, String pattern) {
        try {
            // A fresh SimpleDateFormat on every call means no instance is shared between threads.
            // Only a leading match is needed. For example, a text that begins with yyyy-MM-dd and
            // goes on with T and a time parses with the pattern yyyy-MM-dd to midnight of that day
            // in the default time zone. A malformed pattern throws IllegalArgumentException, which
            // is not caught.
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String fromDate(Date date, String pattern) {
        // Locale.ENGLISH keeps month names in English on every device. With the pattern dd MMM
        // yyyy, the 5th of March formats as 05 Mar followed by the year.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Opens this app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public static void goToStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: form is handled by a store app. When none is installed, startActivity
            // throws ActivityNotFoundException and the https form opens instead. If that cannot be
            // handled either, its exception propagates.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The link in the form the Facebook app opens when that app is installed, else the link itself.
     */
    public static String getFacebookPageURL(Context context, String link) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return "fb://facewebmodal/f?href=" + link;
        } catch (PackageManager.NameNotFoundException e) {
            return link;
        }
    }
}
