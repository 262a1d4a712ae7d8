package com.norneno.server;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the backend replacement with its data file on a free loopback port, points the app at
 * it and opens the launcher activity in Robolectric (AppLauncher), which prints the screen's
 * texts and saves target/screenshot.png. Run: mvn -B test-compile exec:exec@run-app
 */
public final class RunApp {

    private RunApp() {
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(0);
        AppHost.useBackend(server.url());
        System.out.println("Backend replacement: " + server.url());
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTestHeader());
            System.out.println(failure.getTrace());
        }
        System.out.println("Requests served: " + server.requests());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
