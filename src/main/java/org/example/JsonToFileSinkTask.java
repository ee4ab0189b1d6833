/*
 * Uploads the text of each incoming record to an SFTP server, opening a new connection for every
 * record. start copies the connection settings and the topic to accept from the raw property map.
 * Kafka Connect then calls put, which keeps only records from that topic and writes each one to a
 * file named after the topic in the configured directory. Failures are printed and the loop moves
 * on to the next record.
 */
package org.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Map;

import org.apache.kafka.connect.sink.SinkRecord;
import org.apache.kafka.connect.sink.SinkTask;

public class JsonToFileSinkTask extends SinkTask {

    private String sftpHost;
    private int sftpPort;
    private String sftpUser;
    private String sftpPassword;
    private String sftpDirectory;
    private String topic;
    private ObjectMapper mapper = new ObjectMapper();

    @Override
    public String version() {
        return "1.0";
    }

    @Override
    public void start(Map<String, String> props) {
        sftpHost = props.get(JsonToFileSinkConfig.SFTP_HOST_CONFIG);
        // These are read as raw strings rather than through JsonToFileSinkConfig, so a missing or
        // non-numeric port throws NumberFormatException here.
        sftpPort = Integer.parseInt(props.get(JsonToFileSinkConfig.SFTP_PORT_CONFIG));
        sftpUser = props.get(JsonToFileSinkConfig.SFTP_USER_CONFIG);
        sftpPassword = props.get(JsonToFileSinkConfig.SFTP_PASSWORD_CONFIG);
        sftpDirectory = props.get(JsonToFileSinkConfig.SFTP_DIRECTORY_CONFIG);
        // If kafka.topic is absent, topic is null and put writes nothing.
        topic = props.get("kafka.topic");
    }

    @Override
    public void put(Collection<SinkRecord> records) {
        for (SinkRecord record : records) {
            if (record.topic().equals(topic)) {
                try {
                    String value = record.value().toString();
                    JSch jsch = new JSch();
                    // StrictHostKeyChecking is set to yes, so a host missing from this file makes
                    // connect throw.
                    jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
                    Session session = jsch.getSession(sftpUser, sftpHost, sftpPort);
                    session.setPassword(sftpPassword);
                    session.setConfig("StrictHostKeyChecking", "yes");
                    session.connect();

                    try {
                        ChannelSftp channelSftp = (ChannelSftp) session.openChannel("sftp");
                        channelSftp.connect();
                        channelSftp.cd(sftpDirectory);

                        // Every matching record goes to the same name, the topic plus .txt.
                        // Closing the writer completes the upload before disconnecting.
                        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(channelSftp.put(record.topic() + ".txt")))) {
                            writer.write(value);
                        }

                        channelSftp.disconnect();
                        session.disconnect();
                    } catch (Exception ex) {
                        session.disconnect();
                        throw ex;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void stop() {
        // Do nothing
    }
}
