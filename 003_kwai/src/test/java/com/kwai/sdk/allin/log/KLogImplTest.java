/*
 * Robolectric tests for KLogImpl, which configures Kanas in onAppCreate and forwards report data
 * to it. setUp resets the singletons that outlive a single test: the GlobalData context and
 * properties, the Kanas event list, Config's agent and AllInUser's game id. The tests read results
 * back through Kanas.get(). They cover the config built with and without an asset file, how report
 * sorts LogData by type into events, how logException flattens a trace, and how the ConfigKanas
 * agent answers.
 */
package com.kwai.sdk.allin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.KanasAgent;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Task;
import com.kwai.kanas.location.Location;
import com.kwai.opensdk.allin.client.Config;
import com.kwai.opensdk.allin.client.enums.LogType;
import com.kwai.opensdk.allin.client.face.IReportData;
import com.kwai.opensdk.allin.client.model.LogData;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;
import com.kwai.opensdk.allin.internal.utils.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KLogImplTest {
    private final KLogImpl log = new KLogImpl();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        // Becomes config.productName in both init tests.
        GlobalData.getProperties().setProperty("kwai_app_id", "ks_app");
        // The event list survives between tests; without clearing it, the index and size checks
        // would count another test's events.
        Kanas.get().events.clear();
        // With no Config agent, the ConfigKanas agent answers token "", location null and an empty
        // abTest map.
        Config.setKanasAgent(null);
        // With no game id, userId falls back to the value saved under ALLIN_GAME_ID.
        AllInUser.getInstance().setGameId(null);
    }

    @Test
    public void initReadsAssetFileOverArgument() {
        // The asset file's channel wins over the argument, and the hosts, retries and interval
        // come from the file too.
        log.onAppCreate(app, "arg_channel");
        KanasConfig config = Kanas.get().getConfig();
        assertEquals("file_channel", config.channel);
        assertEquals(Arrays.asList("a.example", "b.example"), config.hosts);
        assertEquals(5, config.maxRetryCount);
        assertEquals(120000L, config.logReportIntervalMs);
        assertEquals("ks_app", config.productName);
        assertSame(ConfigKanas.getAgent(), config.agent);
    }

    @Test
    public void initWithoutFileTakesDefaultsAndChannelArgument() {
        // System assets hold no config file, so onAppCreate falls back to its built-in defaults.
        GlobalData.setContext(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        log.onAppCreate(app, "arg_channel");
        KanasConfig config = Kanas.get().getConfig();
        assertEquals("arg_channel", config.channel);
        assertEquals(Arrays.asList("ulog-sdk.primary.example", "ulog-sdk.backup.example"), config.hosts);
        assertEquals(20, config.maxRetryCount);
        assertEquals(120000L, config.logReportIntervalMs);
        assertEquals(0.01f, config.apiSuccessSampleRatio, 0f);
        assertEquals("ks_app", config.productName);

        // An empty channel argument gives the default channel "ks".
        log.onAppCreate(app, "");
        assertEquals("ks", Kanas.get().getConfig().channel);
    }

    @Test
    public void reportDispatchesByType() {
        log.onAppCreate(app, "c");
        // A PAGE report sets the current page, turning createTime 7 into createDuration 7, and
        // also adds event 0.
        log.report(new LogData(LogType.PAGE).name("home").status(2).createTime(7));
        log.report(new LogData(LogType.TASK).action("task").sessionId("s").type(3));
        log.report(new LogData(LogType.Element).action("el").realTime(true));
        log.report(new LogData(LogType.LAUNCH).details("cold").mode(1).source(4));
        // LogData with a null type is dropped, so the count below stays 4.
        log.report(new LogData(null));
        assertEquals("home", Kanas.get().getCurrentPage().name);
        assertEquals(7L, Kanas.get().getCurrentPage().createDuration);
        assertEquals(4, Kanas.get().events.size());
        Task task = (Task) Kanas.get().events.get(1);
        assertEquals("s", task.sessionId);
        assertEquals(3, task.type);
        assertTrue(((Element) Kanas.get().events.get(2)).realtime);
        ClientStat.LaunchEvent launch = (ClientStat.LaunchEvent) Kanas.get().events.get(3);
        assertEquals("cold", launch.detail);
        assertEquals(4, launch.source);
        try {
            // Report data that is not a LogData throws IllegalArgumentException before any event
            // is added.
            log.report(new IReportData() { });
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(4, Kanas.get().events.size());
        }
    }

    @Test
    public void logExceptionPutsTraceOnOneLine() {
        log.logException(Thread.currentThread(), new IllegalStateException("boom"));
        String text = (String) Kanas.get().events.get(0);
        // Frames follow "##" with their tab removed, so the trace reads "...: boom##at ...".
        assertTrue(text.startsWith("java.lang.IllegalStateException: boom##at "));
        assertTrue(!text.contains("\n") && !text.contains("\t"));
    }

    @Test
    public void agentStoresGameIdAndReadsConfigAgent() {
        KanasAgent agent = ConfigKanas.getAgent();
        DataUtil.saveSPValue("ALLIN_GAME_ID", "earlier");
        assertEquals("earlier", agent.userId());
        // Setting a game id answers userId and also overwrites the saved value.
        AllInUser.getInstance().setGameId("g1");
        assertEquals("g1", agent.userId());
        assertEquals("g1", DataUtil.getSPValue("ALLIN_GAME_ID"));
        // An empty game id is saved and answered as is, not skipped.
        AllInUser.getInstance().setGameId("");
        assertEquals("", agent.userId());
        assertEquals("", DataUtil.getSPValue("ALLIN_GAME_ID"));

        assertEquals("", agent.token());
        assertEquals(null, agent.location());
        assertTrue(agent.abTestConfig().isEmpty());
        Config.Position position = new Config.Position();
        position.mCity = "c";
        // From here, token, sid and abTestConfig pass through to this agent.
        Config.setKanasAgent(new Config.KanasAgent() {
            public String token() { return "t"; }
            public String sid() { return "s"; }
            public Config.Position position() { return position; }
            public Map<String, String> abTestConfig() { return Collections.singletonMap("k", "v"); }
        });
        assertEquals("t", agent.token());
        assertEquals("s", agent.sid());
        assertEquals("v", agent.abTestConfig().get("k"));
        Location first = agent.location();
        // The Location built from a Position is reused while that Position is unchanged; after
        // position.update() a new one is built.
        assertSame(first, agent.location());
        assertEquals("c", first.mCity);
        position.update();
        assertNotSame(first, agent.location());
    }
}
