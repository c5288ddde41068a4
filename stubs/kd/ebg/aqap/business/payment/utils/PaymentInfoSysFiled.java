// Stand-in for the host platform's access to a payment's system fields.
package kd.ebg.aqap.business.payment.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentInfoSysFiled {
    public static String get(PaymentInfo payment, String name) {
        return payment.sysFields.get(name);
    }
}
