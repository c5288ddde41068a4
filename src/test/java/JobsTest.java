/*
 * Runs the detail and payment jobs end to end through HostExample against a FrontEndServer started
 * once for the class, and calls the services and SignHelper directly for edge cases. The server
 * answers from bank-data.xml, so the expected counts, amounts, states and messages follow that
 * file. Every test reaches the server through the frontend.port system property. The sign-failure
 * test points that property at a closed port and restores it in finally, since JUnit does not fix
 * the order in which tests run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import frontend.FrontEndServer;
import kd.ebg.aqap.banks.sdcs.dc.services.SignHelper;
import kd.ebg.aqap.banks.sdcs.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.sdcs.dc.services.payment.salary.QueryPaymentImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import org.junit.BeforeClass;
import org.junit.Test;

/** The three jobs as the host runs them, against the front-end stand-in. */
public class JobsTest {
    @BeforeClass
    public static void startFrontEnd() throws Exception {
        // Port 0 lets the server pick a free port, and the chosen port is published before any
        // test runs.
        System.setProperty("frontend.port", String.valueOf(FrontEndServer.start(0)));
    }

    @Test
    public void detailGivesTheRowsInRangeAndNumbersARepeat() throws IOException {
        // The range includes both ends. The server keeps rows whose transferDate lies between
        // beginDate and endDate when compared as yyyyMMdd strings, which sort the same way as the
        // dates.
        List<DetailInfo> rows = HostExample.detail("6228480012345678", "示例公司", LocalDate.of(2026, 12, 2),
                LocalDate.of(2026, 12, 3));
        assertEquals(3, rows.size());
        assertEquals(new BigDecimal("20000.00"), rows.get(0).creditAmount);
        assertEquals(LocalDateTime.of(2026, 12, 2, 10, 10), rows.get(0).transTime);
        // A row that would repeat another row's receipt number is expected to get that number with
        // "-0001" appended.
        assertEquals(rows.get(0).receiptNo + "-0001", rows.get(1).receiptNo);
        assertEquals(new BigDecimal("800.00"), rows.get(2).debitAmount);
    }

    @Test
    public void detailWithBlankCountGivesNoRecords() {
        // "%56s" with an empty string yields 56 spaces, filling the report header the parser
        // skips. A count of a single blank must give no records, and a null request is enough for
        // this reply.
        String reply = String.format("%56s<ebank><opRep><turnPageTotalNum> </turnPageTotalNum></opRep></ebank>", "");
        assertTrue(new DetailImpl().parse(null, reply).getDetails().isEmpty());
    }

    @Test
    public void payStateTwoSetsEachRowAndChecksCardNameAmount() throws IOException {
        // Four payments go into one call under flow number PAY004. The expectations are success,
        // failure with the bank's payee-name message, and unknown for the last two, which the test
        // name ties to the card, name and amount check.
        List<PaymentInfo> payments = HostExample.pay("PAY004", "B1", "S1:6217000000000011:张三:5000",
                "S2:6217000000000022:李四:4500", "S3:6217000000000033:王五:3000", "S4:6217000000000044:赵六:2900");
        assertEquals(PaymentState.SUCCESS, payments.get(0).paymentState);
        assertEquals(PaymentState.FAIL, payments.get(1).paymentState);
        assertEquals("收款人户名不符", payments.get(1).bankMsg);
        assertEquals(PaymentState.UNKNOWN, payments.get(2).paymentState);
        assertEquals(PaymentState.UNKNOWN, payments.get(3).paymentState);
    }

    @Test
    public void payBatchStates() throws IOException {
        // With one payment per flow number, PAY001, PAY002 and PAY003 are expected to come back as
        // success, as failure with the bank's message, and as submitted.
        assertEquals(PaymentState.SUCCESS, HostExample.pay("PAY001", "B1", "S1:1:a:1").get(0).paymentState);
        PaymentInfo failed = HostExample.pay("PAY002", "B1", "S1:1:a:1").get(0);
        assertEquals(PaymentState.FAIL, failed.paymentState);
        assertEquals("账户余额不足", failed.bankMsg);
        assertEquals(PaymentState.SUBMITED, HostExample.pay("PAY003", "B1", "S1:1:a:1").get(0).paymentState);
    }

    @Test
    public void payHostErrorTurnsEveryPaymentUnknown() throws IOException {
        // No batch has this flow number, so the server answers with host code 9002. Every payment
        // in the request is expected to become unknown and carry that code and message.
        for (PaymentInfo payment : HostExample.pay("PAY999", "B1", "S1:1:a:1", "S2:2:b:2")) {
            assertEquals(PaymentState.UNKNOWN, payment.paymentState);
            assertEquals("9002", payment.bankStatus);
            assertEquals("查无此批次：PAY999", payment.bankMsg);
        }
    }

    @Test
    public void payWithoutPaySerialIsNotPacked() {
        // A new PaymentInfo has no pay_serial system field, so pack is expected to throw before
        // anything is sent.
        BankPayRequest request = new BankPayRequest(Collections.singletonList(new PaymentInfo()));
        assertEquals("流水号orderFlowNo为空。",
                assertThrows(RuntimeException.class, () -> new QueryPaymentImpl().pack(request)).getMessage());
    }

    @Test
    public void signGivesOnlyTheSignature() {
        // 256 bytes is the size of an RSA signature made with a 2048-bit key. The check is that
        // sign returns only the Base64 signature, not the XML around it.
        assertEquals(256, Base64.getDecoder().decode(SignHelper.sign("<opReq/>")).length);
    }

    @Test
    public void signFailuresAreServiceExceptions() throws IOException {
        // An empty body makes the server reply <result></result> with no signed_data element,
        // which sign reports with this message.
        assertEquals("签名失败，签名返回报文<signed_data>节点不存在或不完整。",
                assertThrows(RuntimeException.class, () -> SignHelper.sign("")).getMessage());
        String port = System.getProperty("frontend.port");
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the signing connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("frontend.port", String.valueOf(closed.getLocalPort()));
        try {
            assertEquals("从前置机获取签名失败。", assertThrows(RuntimeException.class, () -> SignHelper.sign("x")).getMessage());
        } finally {
            // Restoring the port lets the tests that run later still reach the server.
            System.setProperty("frontend.port", port);
        }
    }
}
