// Stand-in for the bank's front-end machine: signs messages and answers bank requests from bank-data.xml.
package frontend;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class FrontEndServer {
    public static void main(String[] args) throws Exception {
        System.out.println("Front-end stand-in listening on port " + start(Integer.getInteger("frontend.port", 8090)));
    }

    /** Starts the server on the port (0: any free one) and returns the port it listens on. */
    public static int start(int port) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Element data = new SAXBuilder().build(new File("stubs/frontend/bank-data.xml")).getRootElement();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            Charset charset = Charset.forName(System.getProperty("frontend.charset", "GBK"));
            byte[] body = ByteStreams.toByteArray(exchange.getRequestBody());
            String reply;
            try {
                reply = "/sign".equals(exchange.getRequestURI().getPath()) ? sign(keys, body)
                        : answer(keys.getPublic(), data, new String(body, charset), charset);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            byte[] bytes = reply.getBytes(charset);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static String sign(KeyPair keys, byte[] body) throws GeneralSecurityException {
        if (body.length == 0) {
            return "<result></result>";
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(body);
        return "<result><signed_data>" + Base64.getEncoder().encodeToString(signature.sign()) + "</signed_data></result>";
    }

    private static boolean verified(PublicKey key, byte[] signed, String signData) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(signed);
            return signature.verify(Base64.getDecoder().decode(signData));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    private static String answer(PublicKey key, Element data, String request, Charset charset) {
        Element ebank = JDomUtils.string2Root(request.substring(56), charset.name());
        Element opReq = ebank.getChild("opReq").detach();
        Element param = opReq.getChild("ReqParam");
        String opName = opReq.getChildText("opName"), code = "0000", message = "";
        List<Element> content = new ArrayList<>();
        Element repParam = new Element("RepParam");
        if (!verified(key, JDomUtils.root2StringNoIndentLineNoSeparator(opReq, charset.name()).getBytes(charset),
                ebank.getChild("head").getChildText("signData"))) {
            code = "9001";
            message = "签名验证失败";
        } else if ("queryAccHisDetail".equals(opName)) {
            List<Element> rows = data.getChildren("account").stream()
                    .filter(account -> account.getAttributeValue("no").equals(param.getChildText("accountNo")))
                    .flatMap(account -> account.getChildren("row").stream())
                    .filter(row -> row.getChildText("transferDate").compareTo(param.getChildText("beginDate")) >= 0
                            && row.getChildText("transferDate").compareTo(param.getChildText("endDate")) <= 0)
                    .map(Element::clone).collect(Collectors.toList());
            content.add(text("turnPageTotalNum", String.valueOf(rows.size())));
            content.add(repParam.addContent(new Element("tranDetail").addContent(rows)));
        } else if ("agencyPayQry".equals(opName)) {
            String orderFlowNo = param.getChildText("orderFlowNo");
            Element batch = data.getChildren("batch").stream()
                    .filter(candidate -> candidate.getAttributeValue("orderFlowNo").equals(orderFlowNo))
                    .findFirst().orElse(null);
            if (batch == null) {
                code = "9002";
                message = "查无此批次：" + orderFlowNo;
            } else {
                content.add(repParam.addContent(text("state", batch.getAttributeValue("state")))
                        .addContent(text("errorMessage", batch.getAttributeValue("errorMessage")))
                        .addContent(new Element("tranDetail").addContent(batch.cloneContent())));
            }
        } else {
            code = "9003";
            message = "不支持的交易：" + opName;
        }
        Element opRep = new Element("opRep").addContent(text("hostReturnCode", code))
                .addContent(text("hostErrorMessage", message)).addContent(content);
        String xml = JDomUtils.root2StringNoIndentLineNoSeparator(new Element("ebank").addContent(opRep), charset.name());
        return String.format("%08d%-20s%-28s", xml.getBytes(charset).length, opName, opReq.getChildText("serialNo")) + xml;
    }

    private static Element text(String name, String value) {
        return new Element(name).setText(value);
    }
}
