/*
 * Declares the five SFTP connection settings the sink uses, as string keys plus a ConfigDef that
 * gives each one a type and an importance. The connector hands CONFIG_DEF to Kafka Connect for
 * validation. No entry has a default, so AbstractConfig treats all five as required.
 */
package org.example;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class JsonToFileSinkConfig extends AbstractConfig {

    public static final String SFTP_HOST_CONFIG = "sftp.host";
    public static final String SFTP_PORT_CONFIG = "sftp.port";
    public static final String SFTP_USER_CONFIG = "sftp.user";
    public static final String SFTP_PASSWORD_CONFIG = "sftp.password";
    public static final String SFTP_DIRECTORY_CONFIG = "sftp.directory";

    /**
     * The INT type makes AbstractConfig parse sftp.port into an Integer and reject text that is
     * not a number.
     */
    public static final ConfigDef CONFIG_DEF = new ConfigDef()
            .define(SFTP_HOST_CONFIG, ConfigDef.Type.STRING, ConfigDef.Importance.HIGH, "SFTP host")
            .define(SFTP_PORT_CONFIG, ConfigDef.Type.INT, ConfigDef.Importance.HIGH, "SFTP port")
            .define(SFTP_USER_CONFIG, ConfigDef.Type.STRING, ConfigDef.Importance.HIGH, "SFTP user")
            .define(SFTP_PASSWORD_CONFIG, ConfigDef.Type.STRING, ConfigDef.Importance.HIGH, "SFTP password")
            .define(SFTP_DIRECTORY_CONFIG, ConfigDef.Type.STRING, ConfigDef.Importance.HIGH, "SFTP directory");

    /**
     * Parsing happens here, so a missing key or a wrongly typed value throws ConfigException from
     * this constructor.
     */
    public JsonToFileSinkConfig(Map<?, ?> originals) {
        super(CONFIG_DEF, originals);
    }
}
