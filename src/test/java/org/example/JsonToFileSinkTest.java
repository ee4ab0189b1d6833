/*
 * Checks a Kafka Connect sink that writes record values for one topic to files on an SFTP server.
 * The `props` helper builds a config, and `task` starts the connector and then its task from the
 * connector's first task config. The tests cover config validation, the hand-off of config to a
 * single task, and an end-to-end write to an embedded SSHD server rooted in a temporary directory.
 * The end-to-end test changes the global `user.home` property and `System.err`, and restores both
 * in `finally`.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.config.ConfigValue;
import org.apache.kafka.connect.sink.SinkRecord;
import org.apache.kafka.connect.sink.SinkTask;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonToFileSinkTest {

    /**
     * The port is an `Object` so that a test can pass an int or a non-numeric string. The
     * `HashMap` copy matters because `Map.of` is immutable and the tests remove and put keys.
     */
    private static Map<String, String> props(Object port) {
        return new HashMap<>(Map.of("sftp.host", "localhost", "sftp.port", "" + port, "sftp.user", "u",
                "sftp.password", "p", "sftp.directory", "/", "kafka.topic", "t"));
    }

    // Starts the connector and its task as a worker does.
    private static SinkTask task(Map<String, String> props) throws Exception {
        JsonToFileSinkConnector connector = new JsonToFileSinkConnector();
        connector.start(props);
        SinkTask task = (SinkTask) connector.taskClass().getDeclaredConstructor().newInstance();
        // Three task configs are requested but only the first is used; `handsItsConfigToOneTask`
        // shows the list holds just one.
        task.start(connector.taskConfigs(3).get(0));
        return task;
    }

    @Test
    void refusesAMissingKeyOrANonIntegerPort() {
        Map<String, String> props = props("x");
        props.remove("sftp.host");
        for (ConfigValue value : new JsonToFileSinkConnector().validate(props).configValues()) {
            // With the host removed and the port set to "x", exactly the host and port values must
            // carry errors. The name is the failure message.
            assertEquals(value.name().matches("sftp.(host|port)"), !value.errorMessages().isEmpty(), value.name());
        }
        assertThrows(ConfigException.class, () -> new JsonToFileSinkConfig(props));
        assertThrows(NumberFormatException.class, () -> task(props));
    }

    @Test
    void handsItsConfigToOneTask() {
        JsonToFileSinkConnector connector = new JsonToFileSinkConnector();
        connector.start(props(22));
        // Even when four tasks are allowed, the connector returns a single config equal to its
        // input.
        assertEquals(List.of(props(22)), connector.taskConfigs(4));
        assertEquals(JsonToFileSinkTask.class, connector.taskClass());
    }

    @Test
    void writesRecordsOfTheTopicToTheServer(@TempDir Path dir) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> user.equals("u") && password.equals("p"));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // The SFTP root is the temporary directory, so `sftp.directory` "/" puts files directly in
        // `dir`.
        server.setFileSystemFactory(new VirtualFileSystemFactory(dir));
        server.start();
        String home = System.getProperty("user.home");
        PrintStream err = System.err;
        // The known_hosts lookup under `user.home` now reads `dir/.ssh`, which this test creates
        // only after the first put.
        System.setProperty("user.home", dir.toString());
        try {
            SinkTask task = task(props(server.getPort()));
            // The server's key is not yet in known_hosts: nothing is written and put returns.
            task.put(List.of(new SinkRecord("t", 0, null, null, null, "{}", 0)));
            assertFalse(Files.exists(dir.resolve("t.txt")));

            // A non-default port needs the bracketed host and port form, followed by the server's
            // generated public key.
            Files.writeString(Files.createDirectory(dir.resolve(".ssh")).resolve("known_hosts"), "[localhost]:"
                    + server.getPort() + " " + PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()));
            task.put(List.of(new SinkRecord("t", 0, null, null, null, "{\"a\":1}", 1),
                    new SinkRecord("t", 0, null, null, null, "{\"a\":2}", 2),
                    new SinkRecord("o", 0, null, null, null, "{}", 3)));
            // Only the second value remains, so each record of the topic replaces the file. The
            // record of topic "o" is skipped.
            assertEquals("{\"a\":2}", Files.readString(dir.resolve("t.txt")));
            assertFalse(Files.exists(dir.resolve("o.txt")));

            // A missing directory: the failure is printed and put returns.
            Map<String, String> props = props(server.getPort());
            props.put("sftp.directory", "missing");
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // Capturing `System.err` lets the test check that some failure text was printed.
            System.setErr(new PrintStream(printed));
            task(props).put(List.of(new SinkRecord("t", 0, null, null, null, "{}", 4)));
            assertNotEquals(0, printed.size());
        } finally {
            System.setProperty("user.home", home);
            System.setErr(err);
            server.stop();
        }
    }
}
