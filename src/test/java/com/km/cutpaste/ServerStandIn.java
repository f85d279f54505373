/*
 * Starts a separate server process from the classes in server.dir before the test run, passing it
 * server.address, server.data and the keystore file in that folder, and destroys it when the run
 * finishes. testRunStarted returns as soon as port 443 at that address accepts a connection. It
 * tries up to 100 times, with a 200 ms connect timeout and a 100 ms pause between tries, and stops
 * early if the process exits. If the port never answers, it prints a note pointing to server.log
 * and the tests run anyway.
 */
package com.km.cutpaste;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the servers' stand-in (stubs/server, built by pom.xml into target/server) as its own
 * process before the tests run and stops it after them. Registered as surefire's listener.
 */
public class ServerStandIn extends RunListener {
    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String dir = System.getProperty("server.dir");
        String address = System.getProperty("server.address");
        // The java binary of the running JVM starts the server, and both its output and its errors
        // are written to server.log.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", dir + "/classes", "server.StandInServer", address, System.getProperty("server.data"),
                dir + "/keys.p12", "changeit")
                .redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
        for (int i = 0; i < 100 && server.isAlive(); i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, 443), 200);
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        System.err.println("the servers' stand-in did not start: see " + dir + "/server.log");
    }

    @Override
    public void testRunFinished(Result result) {
        // server stays null if testRunStarted threw before the process was started.
        if (server != null) server.destroy();
    }
}
