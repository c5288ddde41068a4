/*
 * Obtains a signature for an outgoing message by sending it over the signing connection that
 * ConnectionFactory creates, then pulls the signature out of the reply. sign reads the charset
 * from the current EBContext. doSign sends the text with a byte-length header. getSignData cuts
 * out the text between the first <signed_data> and </signed_data> tags. Every failure along the
 * way surfaces as a service exception.
 */
package kd.ebg.aqap.banks.sdcs.dc.services;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 报文签名助手
 */
public class SignHelper {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SignHelper.class);
    
    /**
     * Returns only the inner signature text, never the whole reply; data that cannot be encoded in
     * the context charset makes doSign throw before anything is sent.
     */
    public static String sign(String data) {
        EBContext context = EBContext.getContext();
        return getSignData(doSign(data, context.getCharsetName()));
    }
    
    private static String doSign(String data, String charsetName) {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        int length;
        try {
            // Content-Length counts bytes in the context charset, not characters, so a message
            // containing multi-byte characters gives a larger number than data.length().
            length = data.getBytes(charsetName).length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取签名报文字节长度异常。","SignHelper_0",
                    "ebg-aqap-banks-sdcs-dc", new Object[0]), e);
        }
        // Both headers are set on the factory before createSignConnection is called, and the
        // connection is created afterwards from that same factory.
        factory.setHttpHeader("Content-Length", Integer.toString(length));
        factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");
        IConnection conn = factory.createSignConnection();
        try {
            return ConnectionUtil.sendAndGetReceive(conn, data);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("从前置机获取签名失败。","SignHelper_1",
                    "ebg-aqap-banks-sdcs-dc", new Object[0]), e);
        }
    }
    
    private static String getSignData(String signData) {
        try {
            Preconditions.checkArgument(!StringUtils.isBlank(signData),
                    ResManager.loadKDString("签名失败，签名内容为空。","SignHelper_2",
                            "ebg-aqap-banks-sdcs-dc", new Object[0]));
            // indexOf finds the first occurrence of each tag; if the closing tag comes before the
            // opening one, substring throws and the catch below turns that into a service
            // exception.
            int start = signData.indexOf("<signed_data>");
            int end = signData.indexOf("</signed_data>");
            Preconditions.checkArgument(start >= 0 && end >= 0,
                    ResManager.loadKDString("签名失败，签名返回报文<signed_data>节点不存在或不完整。","SignHelper_3",
                            "ebg-aqap-banks-sdcs-dc", new Object[0]));
            String data = signData.substring(start + "<signed_data>".length(), end);
            Preconditions.checkArgument(!StringUtils.isBlank(data),
                    ResManager.loadKDString("签名失败，<signed_data>节点内容为空。","SignHelper_4",
                            "ebg-aqap-banks-sdcs-dc", new Object[0]));
            return data;
        } catch (Exception e) {
            // Rewraps both the IllegalArgumentException from the Preconditions checks and any
            // substring error as a service exception, keeping the original message.
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }
    
}
