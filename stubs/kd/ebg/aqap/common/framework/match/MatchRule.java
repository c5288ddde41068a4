// Stand-in for the host platform's detail matching: row JSON and receipt numbers.
package kd.ebg.aqap.common.framework.match;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson2.JSONObject;
import com.google.common.hash.Hashing;
import org.jdom2.Element;

public class MatchRule {
    public static MatchRule getInstance() {
        return new MatchRule();
    }

    public String getDetailJsonWithStructuredData(Element row) {
        JSONObject json = new JSONObject();
        row.getChildren().forEach(child -> json.put(child.getName(), child.getText()));
        return json.toJSONString();
    }

    public String getReceiptNo(String accNo, String transDate, String json) {
        return Hashing.sha256().hashString(String.join("|", accNo, transDate, json), StandardCharsets.UTF_8).toString();
    }
}
