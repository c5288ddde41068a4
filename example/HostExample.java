// The host platform's part: builds a request, runs a job through the plug-in as the bank gateway does, prints JSON.
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONWriter;
import kd.ebg.aqap.banks.sdcs.dc.services.ConnectionUtil;
import kd.ebg.aqap.banks.sdcs.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.sdcs.dc.services.payment.salary.QueryPaymentImpl;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Command-line driver that runs one bank job the way the gateway does: it builds the platform
 * request, lets the service pack it, sends the text, hands the reply back to the same service to
 * parse and prints the parsed records as JSON.
 */
public class HostExample {
    /** detail ACCNO ACCNAME BEGIN END, or pay ORDERFLOWNO BATCHID SALARYID:CARDNO:NAME:AMOUNT ... */
    public static void main(String[] args) throws IOException {
        // Any first argument other than "detail" takes the payment branch. Missing arguments throw
        // ArrayIndexOutOfBoundsException, and both dates must be ISO text with dashes. Payments
        // are every argument from the fourth on, so giving none yields an empty list.
        Object result = "detail".equals(args[0])
                ? detail(args[1], args[2], LocalDate.parse(args[3]), LocalDate.parse(args[4]))
                : pay(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        // PrettyFormat prints the list indented over several lines.
        System.out.println(JSON.toJSONString(result, JSONWriter.Feature.PrettyFormat));
    }

    static List<DetailInfo> detail(String accNo, String accName, LocalDate begin, LocalDate end) throws IOException {
        BankDetailRequest request = new BankDetailRequest(new BankDetailRequest.Acnt(accNo, accName), begin, end);
        DetailImpl impl = new DetailImpl();
        // pack and parse get the same request object, and impl::configFactory sets up the
        // connection for this service before send opens it.
        return impl.parse(request, send(impl.pack(request), impl::configFactory)).getDetails();
    }

    static List<PaymentInfo> pay(String orderFlowNo, String batchId, String... payments) throws IOException {
        List<PaymentInfo> paymentInfos = new ArrayList<>();
        for (String payment : payments) {
            // Each payment is SALARYID:CARDNO:NAME:AMOUNT split on ':'. Fewer than four parts
            // throw ArrayIndexOutOfBoundsException, extra parts are ignored, and a name containing
            // ':' shifts the fields. For example, "S1:11:abc:5000" gives amount 5000.
            String[] fields = payment.split(":");
            PaymentInfo paymentInfo = new PaymentInfo();
            // Every payment of one call shares the batch id. The order flow number goes on each
            // payment as the pay_serial system field, which JobsTest expects pack to require.
            paymentInfo.bankBatchSeqID = batchId;
            paymentInfo.bankDetailSeqID = fields[0];
            paymentInfo.payeeAccNo = fields[1];
            paymentInfo.payeeAccName = fields[2];
            paymentInfo.amount = new BigDecimal(fields[3]);
            paymentInfo.sysFields.put("pay_serial", orderFlowNo);
            paymentInfos.add(paymentInfo);
        }
        BankPayRequest request = new BankPayRequest(paymentInfos);
        QueryPaymentImpl impl = new QueryPaymentImpl();
        return impl.parse(request, send(impl.pack(request), impl::configFactory)).getPaymentInfos();
    }

    private static String send(String text, Consumer<ConnectionFactory> configFactory) throws IOException {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        // A fresh factory is configured on each call. Configuration has to happen before
        // createConnection so that the connection is built with the service's path and headers.
        // ConnectionUtil closes the connection after reading the reply.
        configFactory.accept(factory);
        return ConnectionUtil.sendAndGetReceive(factory.createConnection(), text);
    }
}
