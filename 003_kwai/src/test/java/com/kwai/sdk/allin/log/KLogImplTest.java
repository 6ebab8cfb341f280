package com.kwai.sdk.allin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.opensdk.allin.internal.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KLogImplTest {
    @Test
    public void initReadsAssetFileOverArgument() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        GlobalData.getProperties().setProperty("kwai_app_id", "ks_app");
        new KLogImpl().onAppCreate(app, "arg_channel");
        KanasConfig config = Kanas.get().getConfig();
        assertEquals("file_channel", config.channel);
        assertEquals(Arrays.asList("a.example", "b.example"), config.hosts);
        assertEquals(5, config.maxRetryCount);
        assertEquals(120000L, config.logReportIntervalMs);
        assertEquals("ks_app", config.productName);
        assertSame(ConfigKanas.getAgent(), config.agent);
    }
}
