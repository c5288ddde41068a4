// Stand-in for the host platform's detail request: the account and date range.
package kd.ebg.aqap.business.detail.bank;

import java.time.LocalDate;

public class BankDetailRequest {
    private final Acnt acnt;
    private final LocalDate startDate, endDate;

    public BankDetailRequest(Acnt acnt, LocalDate startDate, LocalDate endDate) {
        this.acnt = acnt;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Acnt getAcnt() {
        return acnt;
    }

    public Header getHeader() {
        return new Header();
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public class Header {
        public Acnt getAcnt() {
            return acnt;
        }
    }

    public static class Acnt {
        private final String accNo, accName;

        public Acnt(String accNo, String accName) {
            this.accNo = accNo;
            this.accName = accName;
        }

        public String getAccNo() {
            return accNo;
        }

        public String getAccName() {
            return accName;
        }
    }
}
