package com.ixmenex.ncat.webservice.Model;

/**
 * 재고 등록 전표
 * DT_BILL	일자
 * CD_BILL	전표번호
 * DS_REMARK	삭제 요청에서는 단말의 전표번호
 * DT_TRANS	전송일자
 */
public class Model_StockBill<T> {
    public String DT_BILL;
    public String CD_BILL;
    public String DS_REMARK;
    public String DT_TRANS;
    public T INFO;

    public Model_StockBill(T info) {
        this.INFO = info;
    }

    public Model_StockBill(String dtBill, String cdBill, String dsRemark) {
        this.DT_BILL = dtBill;
        this.CD_BILL = cdBill;
        this.DS_REMARK = dsRemark;
    }
}
