/*
 * Sends playback history to ApiClient and keeps reports that still need sending in a set mirrored
 * to the file track.report, one query string per line. reportPlayback first resends each stored
 * report while the device is connected, removing it when the server confirms. It then sends the
 * current play and, in its result callback, stores that play as a new report. Reports are loaded
 * once at construction, and each change made through queueReport or removeReport rewrites or
 * deletes the file.
 */
package app.playback2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import logging.Logger;
import app.parser.BooleanParser;
import app.util.FileUtils;
import app.util.IntentUtils;
import app.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TrackReporter {

    private static TrackReporter instance;

    private ApiClient api;
    private Context context;
    private Set<String> pendingReports;

    private TrackReporter(Context context) {
        this.context = context;
        this.api = ApiClient.getInstance();
        this.pendingReports = new HashSet<>();
        this.loadReports();
    }

    private void queueReport(String report) {
        if (report != null && !report.trim().isEmpty()) {
            // Set.add returns false for a duplicate, so the file is rewritten only when the report
            // is new.
            if (pendingReports.add(report)) {
                saveReports();
            }
        }
    }

    public static void init(Context context) {
        instance = new TrackReporter(context);
    }

    public static TrackReporter getInstance() {
        return instance;
    }

    private void loadReports() {
        File file = new File(context.getFilesDir(), "track.report");

        if (file.exists()) {
            String text = FileUtils.readTextFile(file);
            // A null read counts as no reports. Lines are trimmed and blank ones skipped, so a
            // trailing newline adds nothing.
            String[] reports = (text != null ? text.split("\n") : new String[0]);
            for (String report : reports) {
                report = report.trim();
                if (!report.isEmpty()) {
                    pendingReports.add(report);
                }
            }
        }
    }

    private void removeReport(String report) {
        if (pendingReports.size() > 0) {
            if (pendingReports.remove(report)) {
                saveReports();
            }
        }
    }

    private synchronized void saveReports() {
        File file = new File(context.getFilesDir(), "track.report");
        // An empty set deletes the file instead of writing an empty one, so the next load finds
        // nothing.
        if (pendingReports.size() > 0) {
            FileUtils.writeFile(file, TextUtils.join("\n", pendingReports));
        }
        else {
            file.delete();
        }
    }

    public synchronized void reportPlayback(final String itemId, final int position) {
        // only report data if we're logged in
        if (!AppSettings.getInstance().isLoggedIn()) {
            return;
        }

        final long timestamp = System.currentTimeMillis();
        // Each pending report is a query string with itemid, pos and ts, as built in the callback
        // below.
        // A copy is walked, as removeReport changes the set.
        for (String report : new ArrayList<>(pendingReports)) {
            // When offline, the report is skipped and stays stored for a later call.
            if (NetworkUtils.isConnected(context) && report != null) {
                try {
                    final String r = report;
                    Map<String, String> args = IntentUtils.parseQueryString(r);
                    String id = args.get("itemid");

                    // A report without an itemid is only logged and stays in the set.
                    if (TextUtils.isEmpty(id)) {
                        Logger.warn("Could not find report itemId");
                    }
                    else {
                        api.addToHistory(id, args.get("pos"), args.get("ts")).enqueue(new BooleanParser() {
                            @Override
                            public void onSuccess(Boolean result) {
                                removeReport(r);
                            }
                        });
                    }
                }
                catch (Exception ex) {
                    // A report that cannot be parsed is dropped so it does not fail again on every
                    // call.
                    Logger.warn("Could not parse report: report removed");
                    removeReport(report);
                }
            }
        }

        api.addToHistoryWithTime(itemId, position, timestamp).enqueue(new BooleanParser() {
            @Override
            public void onResult(Boolean result, int code) {
                // For example, itemId "42", position 1500 and timestamp 1000 encode as
                // itemid=42&pos=1500&ts=1000, the form that the resend loop above parses back.
                Uri uri = new Uri.Builder()
                    .appendQueryParameter("itemid", itemId)
                    .appendQueryParameter("pos", String.valueOf(position))
                    .appendQueryParameter("ts", String.valueOf(timestamp))
                    .build();

                queueReport(uri.getEncodedQuery());
            }
        });
    }
}
