/*
 * Loads the log implementation by class name as ILog and starts it with a channel, then checks the
 * config it built. It then sends a page LogData and a task LogData, a report of another kind, and
 * a crash, and finally sets an agent. GlobalData gets the context before the instance is made, and
 * the later checks read the config and the events list taken after onAppCreate.
 */
package com.kwai.example;

import android.app.Application;

import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Task;
import com.kwai.opensdk.allin.client.Config;
import com.kwai.opensdk.allin.client.enums.LogType;
import com.kwai.opensdk.allin.client.face.IReportData;
import com.kwai.opensdk.allin.client.model.LogData;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.ILog;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;

import java.util.*;

import org.robolectric.RuntimeEnvironment;

/** The all-in host's part for the log plugin (003_kwai): it loads KLogImpl by class name; assets/kanas.properties configures it. */
class LogJobs {
    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        ILog log = (ILog) Class.forName("com.kwai.sdk.allin.log.KLogImpl").getDeclaredConstructor().newInstance();
        log.onAppCreate(app, "example_channel");
        KanasConfig config = Kanas.get().getConfig();
        Host.print("log.init", "product=" + config.productName + " channel=" + config.channel + " hosts=" + config.hosts
                + " interval=" + config.logReportIntervalMs);

        // The job keeps this list and reads its last entry after each call, so it relies on
        // entries being appended to this same list.
        List<Object> events = Kanas.get().events;
        log.report(new LogData(LogType.PAGE).name("home").status(1));
        log.report(new LogData(LogType.TASK).action("open_shop").sessionId("s1"));
        Host.print("log.report", "page=" + Kanas.get().getCurrentPage().name + " task=" + ((Task) events.get(events.size() - 1)).action);
        try {
            // An IReportData that is not a LogData; the job expects IllegalArgumentException and
            // prints its message.
            log.report(new IReportData() { });
        } catch (IllegalArgumentException e) {
            Host.print("log.report(not LogData)", e.getMessage());
        }

        log.logException(Thread.currentThread(), new IllegalStateException("example crash"));
        String crash = String.valueOf(events.get(events.size() - 1));
        // Math.min keeps substring in range when the text is shorter than 80 characters.
        Host.print("log.exception", crash.substring(0, Math.min(crash.length(), 80)));

        AllInUser.getInstance().setGameId("game_42");
        Config.setKanasAgent(new Config.KanasAgent() {
            public String token() { return "token_7"; }
            public String sid() { return "sid_7"; }
            public Config.Position position() { return new Config.Position(); }
            public Map<String, String> abTestConfig() { return Collections.singletonMap("exp", "b"); }
        });
        // Read back through the config fetched at init, not a new one, after the game id and the
        // agent are set.
        Host.print("log.agent", "userId=" + config.agent.userId() + " token=" + config.agent.token() + " sid="
                + config.agent.sid() + " abTest=" + config.agent.abTestConfig());
    }
}
