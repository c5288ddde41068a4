// Stand-in for the host platform's payment-status query type.
package kd.ebg.aqap.business.payment.atomic;

public interface IQueryPay {
}
