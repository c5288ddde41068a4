// Stand-in for the host platform's detail record: plain fields.
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

public class DetailInfo {
    public String accNo, accName, oppAccNo, oppAccName, currency, explanation, bankDetailNo, receiptNo, jsonMap;
    public BigDecimal debitAmount, creditAmount, balance;
    public LocalDate transDate;
    public LocalDateTime transTime;

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public void setOppAccName(String oppAccName) {
        this.oppAccName = oppAccName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setBankDetailNo(String bankDetailNo) {
        this.bankDetailNo = bankDetailNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setJsonMap(String jsonMap) {
        this.jsonMap = jsonMap;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransTime(LocalDateTime transTime) {
        this.transTime = transTime;
    }
}
