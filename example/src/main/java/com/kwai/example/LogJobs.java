package com.kwai.example;

import android.app.Application;

import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.Task;
import com.kwai.kanas.location.Location;
import com.kwai.opensdk.allin.client.Config;
import com.kwai.opensdk.allin.client.enums.LogType;
import com.kwai.opensdk.allin.client.model.LogData;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.ILog;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;

import java.util.Collections;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** The all-in host's part for the log plugin (003_kwai): it loads KLogImpl by class name. */
class LogJobs {
    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        GlobalData.getProperties().setProperty("kwai_app_id", "example_app");
        ILog log = (ILog) Class.forName("com.kwai.sdk.allin.log.KLogImpl").getDeclaredConstructor().newInstance();

        log.onAppCreate(app, "example_channel");
        KanasConfig config = Kanas.get().getConfig();
        Host.print("log.init", "product=" + config.productName + " channel=" + config.channel + " hosts="
                + config.hosts + " interval=" + config.logReportIntervalMs + " retries=" + config.maxRetryCount);

        AllInUser.getInstance().setGameId("game_42");
        log.report(new LogData(LogType.PAGE).name("home").status(1));
        log.report(new LogData(LogType.TASK).action("open_shop").sessionId("s1"));
        log.report(new LogData(LogType.Element).action("buy_button"));
        log.report(new LogData(LogType.LAUNCH).details("cold").mode(1).source(2));
        Page page = Kanas.get().getCurrentPage();
        Host.print("log.report", "page=" + page.name + " events=" + Kanas.get().events.size()
                + " task=" + ((Task) Kanas.get().events.get(1)).action);
        try {
            log.report(new com.kwai.opensdk.allin.client.face.IReportData() { });
        } catch (IllegalArgumentException e) {
            Host.print("log.report(other data)", e.getMessage());
        }

        log.logException(Thread.currentThread(), new IllegalStateException("example crash"));
        Object last = Kanas.get().events.get(Kanas.get().events.size() - 1);
        Host.print("log.exception", String.valueOf(last).substring(0, 60) + "...");

        Host.print("log.agent.userId", config.agent.userId());
        AllInUser.getInstance().setGameId(null);
        Host.print("log.agent.userId after logout", "'" + config.agent.userId() + "'");

        Host.print("log.agent without a host agent", "token='" + config.agent.token() + "' sid='" + config.agent.sid()
                + "' location=" + config.agent.location() + " abTest=" + config.agent.abTestConfig());
        Config.Position position = new Config.Position();
        position.mCity = "Example City";
        Config.setKanasAgent(new Config.KanasAgent() {
            public String token() { return "token_7"; }
            public String sid() { return "sid_7"; }
            public Config.Position position() { return position; }
            public Map<String, String> abTestConfig() { return Collections.singletonMap("exp", "b"); }
        });
        Location location = config.agent.location();
        Host.print("log.agent from the host agent", "token=" + config.agent.token() + " sid=" + config.agent.sid()
                + " city=" + location.mCity + " abTest=" + config.agent.abTestConfig()
                + " same location while unchanged=" + (location == config.agent.location()));
    }
}
