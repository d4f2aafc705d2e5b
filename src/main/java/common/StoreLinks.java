/*
 * Builds store page URLs from a store name and opens or shares them through intents. openItem,
 * rateApp and shareApp all get their URL from pageUrl, so the store choice is made in one place.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Store pages, sharing and links for the store the build is published in. */
public final class StoreLinks {
    public static final String mainStore = "google";
    public static final String secondaryStore = "amazon";

    private static String pageUrl(Context context, String storeName, String itemId) {
        // Only the secondary store's name gets the amzn scheme; mainStore and any other name use
        // the marketUrl string as prefix, so package com.example.app becomes the marketUrl text
        // followed by com.example.app.
        return (secondaryStore.equals(storeName) ? "amzn://apps/android?p=" : context.getString(Strings.marketUrl)) + itemId;
    }

    public static void openItem(Context context, String storeName, String itemId) {
        openLink(context, pageUrl(context, storeName, itemId));
    }

    public static void rateApp(Context context, String storeName, String packageName) {
        openItem(context, storeName, packageName);
    }

    public static void shareApp(Context context, String storeName, String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, pageUrl(context, storeName, packageName));
        // A null title leaves the chooser's heading to the system.
        context.startActivity(Intent.createChooser(share, null));
    }

    public static void openLink(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
