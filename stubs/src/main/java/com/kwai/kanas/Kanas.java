// Stand-in for the analytics SDK: keeps every event it is sent, in memory and the log.
package com.kwai.kanas;

import android.content.Context;
import android.util.Log;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.Task;

import java.util.ArrayList;
import java.util.List;

public class Kanas {
    private static final Kanas INSTANCE = new Kanas();
    private KanasConfig config;
    private Page currentPage;
    public final List<Object> events = new ArrayList<>();

    public static Kanas get() {
        return INSTANCE;
    }

    public void startWithConfig(Context context, KanasConfig config) {
        this.config = config;
        Log.i("Kanas", "started for " + config.productName + " on " + config.channel);
    }

    public KanasConfig getConfig() {
        return config;
    }

    public void disableAutoPageView() {
        Log.i("Kanas", "automatic page views off");
    }

    public void setCurrentPage(Page page) {
        currentPage = page;
        keep(page, "page " + page.name);
    }

    public Page getCurrentPage() {
        return currentPage;
    }

    public void addTaskEvent(Task task) {
        keep(task, "task " + task.action);
    }

    public void addElementShowEvent(Element element) {
        keep(element, "element " + element.action);
    }

    public void addAppLaunchEvent(ClientStat.LaunchEvent event) {
        keep(event, "launch " + event.detail);
    }

    public void addExceptionEvent(String message, int type) {
        keep(message, "exception " + type + " " + message);
    }

    /**
     * In this stub, events stay only in this list and the log; the real SDK sends them to the
     * hosts in its config.
     */
    private void keep(Object event, String text) {
        events.add(event);
        Log.i("Kanas", text);
    }
}
