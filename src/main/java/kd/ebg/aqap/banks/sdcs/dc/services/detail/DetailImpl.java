/*
 * Builds the history-detail query for one account and date range, and turns the bank's XML reply
 * into DetailInfo records. pack puts the account number and the formatted start and end dates into
 * a map, which PackerHelper.packXML wraps with the code from getBizCode. configFactory points the
 * connection at PackerHelper.addUrl. parse reads each tranDetail row into a DetailInfo and
 * attaches the row as JSON. It then gives the row a receipt number from MatchRule, adding a
 * numbered suffix when the same number appears again in the same reply.
 */
package kd.ebg.aqap.banks.sdcs.dc.services.detail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sdcs.dc.services.PackerHelper;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询交易明细
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {


    /**
     * 打包
     */
    @Override
    public String pack(BankDetailRequest request) {
        Map<String, String> map = new HashMap<>(8);
        map.put("accountNo", request.getAcnt().getAccNo());
        map.put("beginDate", PackerHelper.formatDate(request.getStartDate()));
        map.put("endDate", PackerHelper.formatDate(request.getEndDate()));
        return PackerHelper.packXML(map, getBizCode());
    }

    /**
     * 解析
     */
    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseStr) {
        List<DetailInfo> details = new ArrayList<>(16);
        // The first 56 characters of the response are dropped before XML parsing; a reply shorter
        // than that makes substring throw StringIndexOutOfBoundsException.
        Element root = JDomUtils.string2Root(responseStr.substring(56), EBContext.getContext().getCharsetName());
        Element opRep = root.getChild("opRep");
        //总条数为空或小于0表示无交易
        int recordNum = -1;
        String record_num = opRep.getChildTextTrim("turnPageTotalNum");
        // A missing or blank count keeps -1 and gives an empty result. A non-numeric count makes
        // parseInt throw NumberFormatException. A count of 0 is not treated as empty, so the rows
        // are still read.
        if (!StringUtils.isEmpty(record_num)) {
            recordNum = Integer.parseInt(record_num);
        }
        if (recordNum < 0) {
            return new EBBankDetailResponse(details);
        }
        Element repBody = opRep.getChild("RepParam");
        //获取详细交易数据
        Element detail = repBody.getChild("tranDetail");
        List<Element> list = detail.getChildren("row");
        Map<String, Integer> countMap = new HashMap<>(16);
        for (Element element : list) {
            DetailInfo detailInfo = new DetailInfo();
            detailInfo.setCurrency(element.getChildText("currencyType"));
            detailInfo.setExplanation(element.getChildText("rem"));
            String payAmount = element.getChildText("payAmount");
            String recAmount = element.getChildText("recAmount");
            // Empty or missing amounts become 0.00, so a row carrying only recAmount gets a debit
            // of 0.00 and the credit it names.
            detailInfo.setDebitAmount(new BigDecimal(StringUtils.isEmpty(payAmount) ? "0.00" : payAmount));
            detailInfo.setCreditAmount(new BigDecimal(StringUtils.isEmpty(recAmount) ? "0.00" : recAmount));
            // Balance is left unset when the row has no balance text, instead of defaulting to
            // zero like the amounts.
            if (!StringUtils.isEmpty(element.getChildText("balance"))) {
                detailInfo.setBalance(new BigDecimal(element.getChildText("balance")));
            }
            detailInfo.setTransDate(PackerHelper.parseDate(element.getChildTextTrim("transferDate")));
            detailInfo.setTransTime(
                    PackerHelper.parseDateTime(element.getChildTextTrim("transferDate") + element.getChildTextTrim("transferTime")));
            detailInfo.setAccName(bankDetailRequest.getAcnt().getAccName());
            detailInfo.setAccNo(bankDetailRequest.getAcnt().getAccNo());
            detailInfo.setOppAccName(element.getChildTextTrim("accountName"));
            detailInfo.setOppAccNo(element.getChildTextTrim("account"));

            // 设置获取交易明细流水json,整个交易数据已经是结构化数据
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(element);
            detailInfo.setJsonMap(jsonStr);

            // 处理交易流水号，重复则添加业务序号
            detailInfo.setBankDetailNo(element.getChildTextTrim("transferFlowNo"));
            String accNo = bankDetailRequest.getHeader().getAcnt().getAccNo();
            String transDate = LocalDateUtil.formatDate(detailInfo.getTransDate());
            //根据数据计算唯一流水号
            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDate, jsonStr);
            // The first occurrence keeps the plain number and stores 0. Later ones increment the
            // count and get a four-digit suffix: for example, the second and third copies of R
            // become R-0001 and R-0002.
            if (countMap.containsKey(receiptNo)) {
                //具备唯一性的流水重复出现
                int count = countMap.get(receiptNo);
                count = count + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                //具备唯一性的流水首次出现
                countMap.put(receiptNo, 0);
            }
            detailInfo.setReceiptNo(receiptNo);
            //详细交易数据增加入details
            details.add(detailInfo);
        }
        return new EBBankDetailResponse(details);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "queryAccHisDetail";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询交易明细","DetailImpl_0",
                "ebg-aqap-banks-sdcs-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(PackerHelper.addUrl());
    }
}
