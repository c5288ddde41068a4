/*
 * Builds the agencyPayQry status query for a salary payment batch and maps the bank's reply onto
 * the batch's PaymentInfo records. pack takes the pay_serial system field of the first payment as
 * orderFlowNo. It assembles the body, the request header and a text report header around that
 * value through PackerHelper, and records the generated serial for the current thread. parse
 * checks the host return code first. It then either sets one state for the whole batch or, for
 * state 2, sets each payment from its own detail row and checks it against card number, name and
 * amount.
 */
package kd.ebg.aqap.banks.sdcs.dc.services.payment.salary;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sdcs.dc.services.PackerHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.util.CommonPayStatusMatchUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 报文的组装、解析
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPaymentImpl.class);

    @Override
    public int getBatchSize() {
        return 2000;
    }

    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment supplies the orderFlowNo that is sent, while parse later sets
        // states on every payment in the list; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String serial = PackerHelper.getSeq();
        // The same serial is used for the request body and the report header below, and
        // PackerHelper.setThreadSeq also stores it for the current thread.
        PackerHelper.setThreadSeq(serial);
        //请求业务报文
        Element bodyElement = PackerHelper.createRequestBody("agencyPayQry", serial);
        //报文节点
        Map<String, String> map = new LinkedHashMap<>(8);
        //付款流水号
        String serialNo = PaymentInfoSysFiled.get(paymentInfo, "pay_serial");
        // Without a pay serial there is nothing to query by, so packing stops with
        // payUnknownException instead of sending a request.
        if (StringUtils.isEmpty(serialNo)) {
            throw EBExceiptionUtil
                    .payUnknownException(ResManager.loadKDString("流水号orderFlowNo为空。","PaymentQuery_1",
                            "ebg-aqap-banks-sdcs-dc", new Object[0]));
        }
        map.put("orderFlowNo", serialNo);
        // The body gets its parameter element before createRequestHeader receives it, and the body
        // is attached to the root only afterwards. The report header is then built from the
        // finished root.
        JDomUtils.addChild(bodyElement, PackerHelper.createParamElement(map));
        //请求节点Header
        Element rootElement = PackerHelper.createRequestHeader(bodyElement);
        //请求业务报文part
        JDomUtils.addChild(rootElement, bodyElement);
        //报文头part
        StringBuilder stringBuilder = PackerHelper.createReportHeader(rootElement, "agencyPayQry", serial);
        // The XML is written without indentation or line separators in the request charset and
        // appended directly after the report header text.
        String xml = JDomUtils.root2StringNoIndentLineNoSeparator(rootElement, RequestContextUtils.getCharset());
        return stringBuilder.append(xml).toString();
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The first payment's bankBatchSeqID is used when matching every detail row, so all
        // payments in the request are matched under that one batch id.
        String bankBatchSeqID = paymentInfos.get(0).getBankBatchSeqID();
        //返回业务报文
        Element root = JDomUtils.string2Root(rspStr.substring(56), RequestContextUtils.getCharset());
        Element opRep = root.getChild("opRep");
        //报文头判断业务是否成功
        String returnCode = opRep.getChildTextTrim("hostReturnCode");
        String errMsg = opRep.getChildTextTrim("hostErrorMessage");
        // Only a return code made entirely of zeros, such as 0 or 0000, counts as host success.
        // Anything else, including an empty code, sets every payment to UNKNOWN with that code and
        // hostErrorMessage.
        if (Pattern.matches("0+", returnCode)) {
            Element repParam = opRep.getChild("RepParam");
            String state = repParam.getChildTextTrim("state");
            String errorMessage = repParam.getChildTextTrim("errorMessage");
            logger.info("状态state：" + state);
            // For the batch state, 1 means success, 0 means failure with the bank's errorMessage,
            // 3 means submitted, and 2 means per-row results follow; any other value leaves the
            // payments unchanged.
            if ("1".equals(state)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", state, "");
            } else if ("0".equals(state)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", state, errorMessage);
            } else if ("3".equals(state)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", state, errorMessage);
            } else if ("2".equals(state)) {
                List<Element> list = repParam.getChild("tranDetail").getChildren("row");
                for (Element element : list) {
                    String id = element.getChildText("SalaryId");
                    //比较3要素
                    String cardNo = element.getChildText("cardNo");
                    String employeeName = element.getChildText("employeeName");
                    String payAmount = element.getChildText("payAmount");
                    // Rows are matched to payments by batch sequence id and SalaryId; a row with
                    // no matching payment is only logged and skipped.
                    PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, bankBatchSeqID, id);
                    if (paymentInfo != null) {
                        String detailState = element.getChildText("DetailState");
                        // A DetailState of COMPLETE gives SUCCESS, FAIL gives FAIL with
                        // DetailErrMsg, and any other value, including a missing one, gives
                        // UNKNOWN.
                        if ("COMPLETE".equals(detailState)) {
                            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", detailState, "");
                        } else if ("FAIL".equals(detailState)) {
                            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", detailState,
                                    element.getChildText("DetailErrMsg"));
                        } else {
                            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", detailState,
                                    element.getChildText("DetailErrMsg"));
                        }
                        // After the state is set, CommonPayStatusMatchUtil compares the card
                        // number, employee name and amount from the row with this payment.
                        CommonPayStatusMatchUtil.checkPayStatusWith3Factor(paymentInfo, cardNo, employeeName, payAmount);
                    } else {
                        logger.info("根据序号匹配付款失败：" + id);
                    }
                }
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", returnCode, errMsg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(PackerHelper.addUrl());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }


}
