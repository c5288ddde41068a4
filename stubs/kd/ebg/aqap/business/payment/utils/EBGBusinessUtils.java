// Stand-in for the host platform's payment helpers.
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {
    public static void setPaymentState(List<PaymentInfo> payments, PaymentState state, String message,
            String bankStatus, String bankMsg) {
        payments.forEach(payment -> setPaymentState(payment, state, message, bankStatus, bankMsg));
    }

    public static void setPaymentState(PaymentInfo payment, PaymentState state, String message, String bankStatus,
            String bankMsg) {
        payment.paymentState = state;
        payment.message = message;
        payment.bankStatus = bankStatus;
        payment.bankMsg = bankMsg;
    }

    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> payments, String batchId, String detailId) {
        return payments.stream().filter(payment -> batchId.equals(payment.bankBatchSeqID)
                && detailId.equals(payment.bankDetailSeqID)).findFirst().orElse(null);
    }
}
