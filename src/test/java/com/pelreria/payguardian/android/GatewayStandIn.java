/*
 * A test helper that launches the gateway server once, publishes its endpoint through system
 * properties, and lets tests query the server's request count and last request over the same URL.
 */
package com.pelreria.payguardian.android;

import com.pelreria.payguardian.android.soap.BridgeCommSoapService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/**
 * Starts the gateway stand-in (stubs/, gatewaystub.GatewayServer) as a child JVM once per test JVM,
 * on a free port, and points the SDK at it. The client trusts it through javax.net.ssl.trustStore
 * (set for the tests in pom.xml). The state lives in system properties, so every Robolectric
 * sandbox sees the one server.
 */
public final class GatewayStandIn {

    private static final String PORT = "payguardian.test.gateway.port";

    private GatewayStandIn() {
    }

    public static synchronized void start() throws Exception {
        // PORT is set only after the endpoint, so its presence means the server has fully started.
        if (System.getProperty(PORT) != null) {
            return;
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The port argument 0 lets the server pick a free port, which it reports on its first
        // output line; stderr is merged in, so one reader sees all output.
        Process server = new ProcessBuilder(java, "-cp", "stubs/target/classes", "gatewaystub.GatewayServer",
                "0", "stubs/gateway/server.p12", "standin").redirectErrorStream(true).start();
        // The child process is destroyed when the test JVM exits, since no test stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server prints its first line; null means the server ended before
        // printing it.
        String line = out.readLine();
        if (line == null || !line.startsWith("listening ")) {
            throw new IllegalStateException("The gateway stand-in did not start: " + line);
        }
        // Keeps reading the rest of the output so the pipe does not fill and stall the server; as
        // a daemon thread it never holds the JVM open.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // its per-request lines are not needed here
                }
            } catch (Exception e) {
                // the server has ended
            }
        });
        drain.setDaemon(true);
        drain.start();
        // For a line "listening 8443" this leaves "8443".
        String port = line.substring("listening ".length());
        System.setProperty(BridgeCommSoapService.ENDPOINT_PROPERTY,
                "https://localhost:" + port + "/PaymentService/RequestHandler.svc");
        System.setProperty(PORT, port);
    }

    /** The number of ProcessRequest calls the stand-in has received. */
    public static int requestCount() throws Exception {
        // A plain GET on the endpoint answers with the count as text; any other reply throws
        // NumberFormatException.
        try (InputStream in = new URL(System.getProperty(BridgeCommSoapService.ENDPOINT_PROPERTY)).openStream()) {
            return Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
        }
    }

    /** The last request the stand-in received: the decoded requestMsg XML. */
    public static String lastRequest() throws Exception {
        // The same endpoint with the query ?last returns the stored request body instead.
        try (InputStream in = new URL(System.getProperty(BridgeCommSoapService.ENDPOINT_PROPERTY) + "?last").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
