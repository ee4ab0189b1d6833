/*
 * Sink connector that keeps the properties it is started with and forwards them unchanged to a
 * single JsonToFileSinkTask.
 */
package org.example;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.connect.connector.Task;
import org.apache.kafka.connect.sink.SinkConnector;

public class JsonToFileSinkConnector extends SinkConnector {

    private Map<String, String> config;

    @Override
    public void start(Map<String, String> props) {
        this.config = props;
    }

    @Override
    public Class<? extends Task> taskClass() {
        return JsonToFileSinkTask.class;
    }

    /**
     * Returns one task whatever maxTasks is. Keys outside CONFIG_DEF, such as kafka.topic, still
     * reach the task because the map is passed on as is.
     */
    @Override
    public List<Map<String, String>> taskConfigs(int maxTasks) {
        return Collections.singletonList(config);
    }

    @Override
    public void stop() {
        // Do nothing
    }

    @Override
    public ConfigDef config() {
        return JsonToFileSinkConfig.CONFIG_DEF;
    }

    @Override
    public String version() {
        return "1.0";
    }
}
