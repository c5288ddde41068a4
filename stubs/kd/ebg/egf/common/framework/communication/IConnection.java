// Stand-in for the host platform's connection: one POST over HttpURLConnection.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class IConnection {
    private final HttpURLConnection conn;

    IConnection(String url, Map<String, String> headers) {
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        conn.setDoOutput(true);
        headers.forEach(conn::setRequestProperty);
    }

    public OutputStream getOutputStream() throws IOException {
        return conn.getOutputStream();
    }

    public InputStream getInputStream() throws IOException {
        return conn.getInputStream();
    }

    public void close() {
        conn.disconnect();
    }
}
