/*
 * A JUnit test class run under the Robolectric runner, with one test per job. main runs them all
 * through JUnitCore, prints each failure with its trace and then a count, and exits with 0 only
 * when every job passed.
 */
package com.kwai.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The host: Robolectric plays the Android device, and each job class plays the all-in host or
 * the game that calls the modules. Each job prints what it returned.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /** The loopback servers' request log (INFO) stays out of what the jobs print. */
    static final java.util.logging.Logger SERVER_LOG = java.util.logging.Logger.getLogger("okhttp3.mockwebserver.MockWebServer");

    public static void main(String[] args) {
        // java.util.logging holds loggers weakly, so the level set here lasts because SERVER_LOG
        // keeps the logger referenced.
        SERVER_LOG.setLevel(java.util.logging.Level.WARNING);
        // Runs every @Test in Host; JUnit does not promise they run in declaration order.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
        }
        System.out.println(result.getRunCount() + " jobs run, " + result.getFailureCount() + " failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void print(String job, Object returned) {
        // Each line reads [job] followed by the value's toString.
        System.out.println("[" + job + "] " + returned);
    }

    @Test
    public void logPlugin() throws Exception {
        LogJobs.run();
    }

    @Test
    public void unionPayWidgets() throws Exception {
        UnionPayJobs.run();
    }

    @Test
    public void share() throws Exception {
        ShareJobs.run();
    }

    @Test
    public void loginRequests() throws Exception {
        LoginJobs.run();
    }

    @Test
    public void commonBase() throws Exception {
        BaseJobs.run();
    }

    @Test
    public void faceRecognition() throws Exception {
        FaceJobs.run();
    }

    @Test
    public void webContainer() {
        WebJobs.run();
    }

    @Test
    public void permissions() throws Exception {
        PermissionJobs.run();
    }

    @Test
    public void channelPlugin() throws Exception {
        PluginJobs.run();
    }
}
