/*
 * Sends a message over a connection from the ConnectionFactory and reads the whole reply, both in
 * the charset of the current EBContext. The connection is closed afterwards, whatever happens.
 */
package kd.ebg.aqap.banks.sdcs.dc.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.google.common.io.ByteStreams;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * 前置机通讯
 */
public class ConnectionUtil {

    /**
     * 发送报文并读取全部返回
     */
    public static String sendAndGetReceive(IConnection conn, String data) throws IOException {
        String charsetName = EBContext.getContext().getCharsetName();
        try {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data.getBytes(charsetName));
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(ByteStreams.toByteArray(in), charsetName);
            }
        } finally {
            conn.close();
        }
    }
}
