/*
 * Builds the bank's request messages: a 56-character report header (the XML's byte length, the
 * business code and the serial) followed by <ebank><head><signData/></head><opReq/></ebank>.
 * createRequestHeader signs the detached opReq through SignHelper. It also gives the serial
 * numbers, the yyyyMMdd date formats and the front-end's path that the services share.
 */
package kd.ebg.aqap.banks.sdcs.dc.services;

import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 报文组装助手
 */
public class PackerHelper {
    /**
     * Date-only format of eight digits, shared by formatDate and parseDate.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * Timestamp to the second, used for reqTime and by parseDateTime.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /**
     * Counter shared by all threads for the serial suffix. getAndUpdate returns the old value and
     * stores (count+1)%10000, so 0 follows 9999 and the suffix stays four digits.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();
    /**
     * Holds the serial of the message last packed on the current thread; packXML sets it.
     */
    private static final ThreadLocal<String> THREAD_SEQ = new ThreadLocal<>();

    /**
     * 组装请求报文：报文头加 XML
     */
    public static String packXML(Map<String, String> map, String bizCode) {
        // The serial is taken once and used for both opReq/serialNo and the report header, so the
        // two always agree.
        String serial = getSeq();
        setThreadSeq(serial);
        Element body = createRequestBody(bizCode, serial);
        // ReqParam must be attached before createRequestHeader, because the signature covers the
        // body as it stands at that moment; content added afterwards would not be signed.
        JDomUtils.addChild(body, createParamElement(map));
        Element root = createRequestHeader(body);
        // The body is attached only after signing, so the signature covers opReq serialized on its
        // own, not inside ebank. A verifier has to detach it and serialize it the same way, as
        // FrontEndServer does.
        JDomUtils.addChild(root, body);
        // The header length is computed from the full root, head/signData included. The XML is
        // serialized again here without indentation, so both serializations must produce the same
        // bytes.
        return createReportHeader(root, bizCode, serial)
                .append(JDomUtils.root2StringNoIndentLineNoSeparator(root, RequestContextUtils.getCharset()))
                .toString();
    }

    /**
     * 流水号：yyyyMMddHHmmssSSS 加四位序号
     */
    public static String getSeq() {
        // A 17-digit millisecond timestamp followed by counter value 42 gives the timestamp plus
        // "0042", 21 characters in all, which fits the 28-wide serial field of the report header.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"))
                + String.format("%04d", COUNTER.getAndUpdate(count -> (count + 1) % 10000));
    }

    public static void setThreadSeq(String serial) {
        THREAD_SEQ.set(serial);
    }

    /**
     * 请求业务报文 opReq
     */
    public static Element createRequestBody(String bizCode, String serial) {
        // Children are added in the order opName, serialNo, reqTime.
        return new Element("opReq").addContent(new Element("opName").setText(bizCode))
                .addContent(new Element("serialNo").setText(serial))
                .addContent(new Element("reqTime").setText(LocalDateTime.now().format(DATE_TIME)));
    }

    /**
     * 请求参数 ReqParam，按 map 的顺序
     */
    public static Element createParamElement(Map<String, String> map) {
        Element param = new Element("ReqParam");
        // Parameters appear in the map's iteration order. A LinkedHashMap therefore keeps the
        // caller's order, while a HashMap does not.
        map.forEach((name, value) -> param.addContent(new Element(name).setText(value)));
        return param;
    }

    /**
     * 根节点 ebank，head/signData 为未挂接的请求体的签名
     */
    public static Element createRequestHeader(Element body) {
        // The signed text is the body with no indentation or line separators, in the request
        // charset. The receiving side checks the signature against the same serialization, so any
        // change in formatting breaks verification.
        String signData = SignHelper.sign(
                JDomUtils.root2StringNoIndentLineNoSeparator(body, RequestContextUtils.getCharset()));
        return new Element("ebank").addContent(new Element("head").addContent(new Element("signData").setText(signData)));
    }

    /**
     * 报文头：XML 字节长度、交易码、流水号
     */
    public static StringBuilder createReportHeader(Element root, String bizCode, String serial) {
        String charset = RequestContextUtils.getCharset();
        // The length counts bytes in the request charset, not characters: under GBK each Chinese
        // character counts two.
        int length = JDomUtils.root2StringNoIndentLineNoSeparator(root, charset).getBytes(Charset.forName(charset)).length;
        // %08d zero-pads the length to 8 characters, and %-20s and %-28s left-justify and
        // space-pad the code and serial, giving a 56-character header that the reader skips before
        // parsing the XML. For example, length 312 and code queryAccHisDetail give
        // "00000312queryAccHisDetail" plus 3 spaces, then the padded serial. A code over 20
        // characters or a serial over 28 is not cut and widens the header.
        return new StringBuilder(String.format("%08d%-20s%-28s", length, bizCode, serial));
    }

    public static String formatDate(LocalDate date) {
        return date.format(DATE);
    }

    public static LocalDate parseDate(String date) {
        // Accepts only the eight-digit form; any other text throws DateTimeParseException.
        return LocalDate.parse(date, DATE);
    }

    public static LocalDateTime parseDateTime(String dateTime) {
        // Accepts only the fourteen-digit form; any other text throws DateTimeParseException.
        return LocalDateTime.parse(dateTime, DATE_TIME);
    }

    /**
     * 前置机银行请求路径
     */
    public static String addUrl() {
        // Fixed request path on the front-end.
        return "/ebank";
    }
}
