package com.kwai.sdk.rom.referrer;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads this app's install-referrer rows from the device's app store provider, whose authority is
 * the setting "rom_referrer_authority".
 */
public class RomReferrerQuery {
    public static final Companion Companion = new Companion();
    /**
     * Columns taken as bean fields; every other column goes into the extra params.
     */
    private static final List<String> NAMED = Arrays.asList("packageName", "referrer", "installTime", "downloadStartTime");
    private final Context context;
    private final String authority;

    private RomReferrerQuery(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public static class Companion {
        /** Null when there is no context yet or the device has no such provider. */
        public RomReferrerQuery getInstance() {
            Context context = AppContext.getContext();
            String authority = AppContext.getSetting("rom_referrer_authority");
            if (context == null || TextUtils.isEmpty(authority)) {
                return null;
            }
            // The client is acquired only to check that the provider exists and is closed at once;
            // queries go through the content resolver.
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authority);
            if (client == null) {
                return null;
            }
            client.close();
            return new RomReferrerQuery(context, authority);
        }
    }

    /** The rows for this app's package; empty when the provider answers none, null on a failed query. */
    public List<ReferrerBean> queryReferrers() {
        Uri uri = Uri.parse("content://" + authority + "/referrer");
        // Try-with-resources closes the cursor on every path; the selection passes this app's
        // package as its argument.
        try (Cursor cursor = context.getContentResolver().query(uri, null, "packageName = ?",
                new String[] {context.getPackageName()}, null)) {
            if (cursor == null) {
                return null;
            }
            List<ReferrerBean> beans = new ArrayList<>();
            while (cursor.moveToNext()) {
                Map<String, String> extra = new HashMap<>();
                for (String column : cursor.getColumnNames()) {
                    // For a row with columns packageName, referrer and channel, only channel lands
                    // in extra.
                    if (!NAMED.contains(column)) {
                        extra.put(column, cursor.getString(cursor.getColumnIndex(column)));
                    }
                }
                beans.add(new ReferrerBean(value(cursor, "packageName"), value(cursor, "referrer"),
                        value(cursor, "installTime"), value(cursor, "downloadStartTime"), extra));
            }
            return beans;
        } catch (Exception e) {
            Logger.error("MiReferrerQuery", "query failed: " + e);
            return null;
        }
    }

    private static String value(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column the provider lacks gives null instead of throwing.
        return index < 0 ? null : cursor.getString(index);
    }
}
