// Stand-in for the host platform's connection factory: connections POST to the bank's front-end.
package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionFactory {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String uri = "";

    public static ConnectionFactory getInstanceAutoInit() {
        return new ConnectionFactory();
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String name, String value) {
        headers.put(name, value);
    }

    public IConnection createSignConnection() {
        return connect("/sign");
    }

    public IConnection createConnection() {
        return connect(uri);
    }

    private IConnection connect(String path) {
        return new IConnection("http://" + System.getProperty("frontend.host", "localhost") + ":"
                + System.getProperty("frontend.port", "8090") + path, headers);
    }
}
