// Stand-in for the host platform's check of a bank row against its payment.
package kd.ebg.aqap.business.util;

import java.math.BigDecimal;
import java.util.Objects;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CommonPayStatusMatchUtil {
    public static void checkPayStatusWith3Factor(PaymentInfo payment, String cardNo, String name, String amount) {
        String differs = !Objects.equals(cardNo, payment.payeeAccNo) ? "card number"
                : !Objects.equals(name, payment.payeeAccName) ? "name"
                : new BigDecimal(amount).compareTo(payment.amount) != 0 ? "amount" : null;
        if (differs != null) {
            EBGBusinessUtils.setPaymentState(payment, PaymentState.UNKNOWN, "bank row " + differs
                    + " differs from the payment", payment.bankStatus, payment.bankMsg);
        }
    }
}
