package com.valsanor.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;
import com.valsanor.container.dto.RequisiteDto;
import com.valsanor.container.utils.HttpUtils;
import com.valsanor.container.utils.KeyStoreUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequisitesCheckTest {

    @TempDir
    Path tempDir;

    /**
     * One instance is shared by every test method in a run; the tests use it only through its
     * check methods.
     */
    private final RequisitesCheck requisitesCheck = new RequisitesCheck();

    /**
     * Builds a requisite whose name and type are both the given type, and supplies tempDir as the
     * only value, so ${tempDir} in config resolves to this test's temporary directory.
     */
    private boolean check(String type, Map<String, String> config) {
        RequisiteDto requisite = new RequisiteDto();
        requisite.name = type;
        requisite.type = type;
        requisite.config = config;
        return requisitesCheck.checkSingleRequisite(requisite, Map.of("tempDir", tempDir.toString()));
    }

    @Test
    void checksPrerequisitesWithValues() throws Exception {
        Files.writeString(tempDir.resolve("present.txt"), "");
        // The five entries cover a placeholder-free type, a file that exists, the same path with a
        // suffix so it is missing, a checker chosen by class name, and a type with no checker.
        List<RequisiteDto> requisites = requisitesCheck.parseProperties(List.of(TestFiles.writeResource("requisites.json", """
                {"requisites": [
                  {"name": "sample", "type": "Sample"},
                  {"name": "present", "type": "FileExists", "config": {"path": "${presentPath}"}},
                  {"name": "missing", "type": "FileExists", "config": {"path": "${presentPath}.missing"}},
                  {"name": "byClass", "type": "Custom", "requisiteCheckClass": "com.valsanor.container.requisitesCheckers.sample.CheckRequisiteSample"},
                  {"name": "unknown", "type": "Unknown"}
                ]}""")));
        // The values map comes from PropertiesParser, the same way the program builds it, so
        // ${presentPath} resolves to the file written above.
        Map<String, String> values = new PropertiesParser(List.of(TestFiles.writeResource("requisites-values.json", """
                {"properties": [{"propertyName": "presentPath", "propertyValue": "%s"}]}""".formatted(tempDir.resolve("present.txt"))))).toPropertiesMap();

        // The expected results follow the order of the entries in the requisites file: the missing
        // file and the unknown type fail.
        assertEquals(List.of(true, true, false, true, false), requisites.stream().map(requisite -> requisitesCheck.checkSingleRequisite(requisite, values)).toList());
        // A single failing requisite makes the whole check false, while the subset of passing
        // entries is true.
        assertFalse(requisitesCheck.checkRequisites(requisites, values));
        assertTrue(requisitesCheck.checkRequisites(List.of(requisites.get(0), requisites.get(1), requisites.get(3)), values));
    }

    @Test
    void httpGetStatusCode() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /old redirects to /new with 302, /new answers 200, and any other path gets 404.
            int status = path.equals("/old") ? 302 : path.equals("/new") ? 200 : 404;
            // HEAD requests get no body, and a length of -1 in sendResponseHeaders tells
            // HttpServer that no body follows.
            byte[] body = status == 200 && !"HEAD".equals(exchange.getRequestMethod()) ? "hello".getBytes() : new byte[0];
            if (status == 302) {
                exchange.getResponseHeaders().add("Location", "/new");
            } // if
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            // Passing with an expected status of 200 on /old shows that the checker follows the
            // 302 redirect.
            assertTrue(check("HttpGetStatusCode", Map.of("url", baseUrl + "/old", "expectedHttpStatusCode", "200")));
            assertFalse(check("HttpGetStatusCode", Map.of("url", baseUrl + "/gone", "expectedHttpStatusCode", "200")));

            assertEquals("hello", HttpUtils.readHttpGet(baseUrl + "/new"));
            Path downloaded = tempDir.resolve("downloaded.txt");
            assertTrue(HttpUtils.downloadFile(baseUrl + "/new", downloaded.toFile()));
            assertEquals("hello", Files.readString(downloaded));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void keyStoreCredentials() {
        // Copied into a HashMap because Map.of returns an immutable map, and this test later puts
        // and removes keys.
        Map<String, String> config = new HashMap<>(Map.of("context_root", "shop", "keyStoreFilePath", "${tempDir}/shop.p12",
                "keyStorePassword", "storepass", "keyStoreAlias", "shop", "createIfNotExist", "true"));
        // With createIfNotExist, the check itself creates shop.p12 at the resolved ${tempDir}
        // path.
        assertTrue(check("KeyStoreCredentials", config));
        assertTrue(Files.exists(tempDir.resolve("shop.p12")));

        config.put("keyStorePassword", "wrongpass");
        // The keystore file now exists, so this fails only because the password is wrong.
        assertFalse(check("KeyStoreCredentials", config));

        config.remove("createIfNotExist");
        config.put("keyStoreFilePath", "${tempDir}/none.p12");
        // Without createIfNotExist, a keystore file that does not exist fails the check.
        assertFalse(check("KeyStoreCredentials", config));
    }

    @Test
    void emailCredentials() throws Exception {
        Path keyStore = tempDir.resolve("mail.p12");
        KeyStoreUtils.createKeyStore(keyStore.toFile(), "mailstore", "mail", "cn=127.0.0.1");
        // The same keystore serves as GreenMail's TLS key and as the client trust store, so the
        // SMTPS handshake trusts the self-signed certificate; these properties must be set before
        // start.
        System.setProperty("greenmail.tls.keystore.file", keyStore.toString());
        System.setProperty("greenmail.tls.keystore.password", "mailstore");
        System.setProperty("javax.net.ssl.trustStore", keyStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "mailstore");
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTPS.dynamicPort());
        greenMail.setUser("mailer@localhost", "mailer", "mailpass");
        greenMail.start();
        try {
            Map<String, String> config = new HashMap<>(Map.of("emailHost", "127.0.0.1", "emailPort", String.valueOf(greenMail.getSmtps().getPort()),
                    "emailUsername", "mailer", "emailPassword", "mailpass"));
            assertTrue(check("EmailCredentials", config));

            // Binding to port 0 and closing straight away gives a local port with nothing
            // listening, so the connection attempt fails.
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            closed.close();
            config.put("emailPort", String.valueOf(closed.getLocalPort()));
            assertFalse(check("EmailCredentials", config));

            // An empty username fails even though the host, port and password are valid.
            config.put("emailUsername", "");
            assertFalse(check("EmailCredentials", config));
        } finally {
            greenMail.stop();
        }
    }

    @Test
    void dbSqlQuery() throws Exception {
        String url = "jdbc:h2:mem:requisites";
        // An H2 in-memory database lasts only while a connection is open, so this connection is
        // kept open around both checks to keep the items table alive.
        try (Connection connection = DriverManager.getConnection(url, "sa", "dbpass")) {
            connection.createStatement().execute("CREATE TABLE items (id INT)");
            Map<String, String> config = new HashMap<>(Map.of("driverClass", "org.h2.Driver", "DatasourceConnectionUrl", url, "DatasourceSchema", "PUBLIC",
                    "DatasourceConnectionUsername", "sa", "DatasourceConnectionPassword", "dbpass", "sqlQuery", "SELECT count(*) FROM items"));
            assertTrue(check("DbSqlQuery", config));

            // A query against a table that does not exist makes the check return false, not throw.
            config.put("sqlQuery", "SELECT count(*) FROM missing");
            assertFalse(check("DbSqlQuery", config));
        }
    }

    @Test
    void readsFilesPackedInAJar() throws Exception {
        Path jar = tempDir.resolve("files.jar");
        // The requisites and values JSON exist only inside the jar, so the program must find them
        // as classpath resources; the jar's own path is the file that must exist.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("jar-requisites.json"));
            out.write("{\"requisites\": [{\"name\": \"present\", \"type\": \"FileExists\", \"config\": {\"path\": \"${jarPath}\"}}]}".getBytes());
            out.putNextEntry(new JarEntry("jar-values.json"));
            out.write(("{\"properties\": [{\"propertyName\": \"jarPath\", \"propertyValue\": \"" + jar + "\"}]}").getBytes());
        }
        // The jar comes first on the child JVM's class path, ahead of the test classpath.
        TestFiles.Run run = TestFiles.runWithClassPath(jar + File.pathSeparator + System.getProperty("java.class.path"), RequisitesCheck.class,
                "-p", "jar-requisites.json", "-v", "jar-values.json");
        assertTrue(run.output().contains("Check requisites, result: true"), run.output());
    }

    @Test
    void exitPaths() throws Exception {
        // With no arguments, the program exits with code 1 because it has no prerequisites files.
        TestFiles.Run noPrerequisites = TestFiles.run(RequisitesCheck.class);
        assertEquals(1, noPrerequisites.exitCode());
        assertTrue(noPrerequisites.output().contains("Could not find prerequisites-files, exiting."));

        String prerequisites = TestFiles.writeResource("exit-requisites.json", """
                {"requisites": [{"name": "sample", "type": "Sample"}]}""");
        String values = TestFiles.writeResource("exit-values.json", """
                {"properties": [{"propertyName": "name", "propertyValue": "value"}]}""");
        assertTrue(TestFiles.run(RequisitesCheck.class, "-p", prerequisites, "-v", values).output().contains("Check requisites, result: true"));

        String emptyValues = TestFiles.writeResource("exit-empty-values.json", """
                {"properties": []}""");
        TestFiles.Run empty = TestFiles.run(RequisitesCheck.class, "-p", prerequisites, "-v", emptyValues);
        // An empty properties list ends the program with exit code 255, unlike the code 1 for
        // missing arguments.
        assertEquals(255, empty.exitCode());
        assertTrue(empty.output().contains("Empty values file, exiting"));
    }
}
