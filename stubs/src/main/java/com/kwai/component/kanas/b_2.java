// Stand-in for the report component's sender (obfuscated name kept): keeps each report it is sent, in memory and the log.
package com.kwai.component.kanas;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class b_2 {
    public static final List<d> sent = new CopyOnWriteArrayList<>();

    public static void a(d report) {
        sent.add(report);
        Log.i("KanasReport", String.valueOf(report));
    }
}
