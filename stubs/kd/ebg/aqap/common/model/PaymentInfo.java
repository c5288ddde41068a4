// Stand-in for the host platform's payment record: plain fields, system fields in a map.
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;

public class PaymentInfo {
    public String bankBatchSeqID, bankDetailSeqID, payeeAccNo, payeeAccName, message, bankStatus, bankMsg;
    public BigDecimal amount;
    public PaymentState paymentState;
    public final Map<String, String> sysFields = new HashMap<>();

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }
}
