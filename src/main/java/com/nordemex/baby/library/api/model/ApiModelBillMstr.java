/*
 * Data holder for one bill: school, student and class identity, the amount, billing month, a
 * numeric status with its text, creation date, payment fields, and a list of line items held as
 * nested BillGoods objects. A static map lets callers keep bills by string key for the whole
 * process. Apart from that map, each member is a field with a plain getter and setter. The class
 * therefore enforces no relation between fields, such as between the status code and its text, or
 * between the line items and the total.
 */
package com.nordemex.baby.library.api.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

// Bill
public class ApiModelBillMstr extends ApiModel
{
    /**
     * Static and public, so one map is shared by all code in the process and lives as long as the
     * class. Nothing here adds, evicts or clears entries, and HashMap has no built-in
     * synchronization, so callers choose the key and any locking.
     */
    public static HashMap<String,ApiModelBillMstr> Cache = new HashMap<>();

    private String bill_no;
    public String getBill_no() {
        return bill_no;
    }
    public void setBill_no(String bill_no) {
        this.bill_no = bill_no;
    }

    private String school_id;
    public String getSchool_id() {
        return school_id;
    }
    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    private String school_name;
    public String getSchool_name() {
        return school_name;
    }
    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    private String stud_id;
    public String getStud_id() {
        return stud_id;
    }
    public void setStud_id(String stud_id) {
        this.stud_id = stud_id;
    }

    private String stud_name;
    public String getStud_name() {
        return stud_name;
    }
    public void setStud_name(String stud_name) {
        this.stud_name = stud_name;
    }

    private String class_id;
    public String getClass_id() {
        return class_id;
    }
    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    private String class_name;
    public String getClass_name() {
        return class_name;
    }
    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    /**
     * No code here checks that bill_amt equals the sum of the goods amounts; each is set on its
     * own.
     */
    private float bill_amt;
    public float getBill_amt() {
        return bill_amt;
    }
    public void setBill_amt(float bill_amt) {
        this.bill_amt = bill_amt;
    }

    private String bill_month;
    public String getBill_month() {
        return bill_month;
    }
    public void setBill_month(String bill_month) {
        this.bill_month = bill_month;
    }

    /**
     * Status is kept twice, as this number and as the desc_bill_status text; setting one leaves
     * the other unchanged.
     */
    private int enum_bill_status;
    public int getEnum_bill_status() {
        return enum_bill_status;
    }
    public void setEnum_bill_status(int enum_bill_status) {
        this.enum_bill_status = enum_bill_status;
    }

    private String desc_bill_status;
    public String getDesc_bill_status() {
        return desc_bill_status;
    }
    public void setDesc_bill_status(String desc_bill_status) {
        this.desc_bill_status = desc_bill_status;
    }

    private Date bill_create_date;
    public Date getBill_create_date() {
        return bill_create_date;
    }
    public void setBill_create_date(Date bill_create_date) {
        this.bill_create_date = bill_create_date;
    }

    private boolean is_alipay;
    public boolean getIs_alipay() {
        return is_alipay;
    }
    public void setIs_alipay(boolean is_alipay) {
        this.is_alipay = is_alipay;
    }

    private String pre_pay_type;
    public String getPre_pay_type() {
        return pre_pay_type;
    }
    public void setPre_pay_type(String pre_pay_type) {
        this.pre_pay_type = pre_pay_type;
    }

    private Date pre_pay_time;
    public Date getPre_pay_time() {
        return pre_pay_time;
    }
    public void setPre_pay_time(Date pre_pay_time) {
        this.pre_pay_time = pre_pay_time;
    }

    private String weixin_payurl;
    public String getWeixin_payurl() {
        return weixin_payurl;
    }
    public void setWeixin_payurl(String weixin_payurl) {
        this.weixin_payurl = weixin_payurl;
    }


    /**
     * Static nested class, so line items can be created without an enclosing bill. data_seq is
     * only stored and does not by itself order the goods list.
     */
    public static class BillGoods
    {
        private int data_seq;

        public int getData_seq()
        {
            return data_seq;
        }

        public void setData_seq(int data_seq)
        {
            this.data_seq = data_seq;
        }

        private String goods_name;

        public String getGoods_name()
        {
            return goods_name;
        }

        public void setGoods_name(String goods_name)
        {
            this.goods_name = goods_name;
        }

        private int goods_qty;

        public int getGoods_qty()
        {
            return goods_qty;
        }

        public void setGoods_qty(int goods_qty)
        {
            this.goods_qty = goods_qty;
        }

        private float goods_amt;

        public float getGoods_amt()
        {
            return goods_amt;
        }

        public void setGoods_amt(float goods_amt)
        {
            this.goods_amt = goods_amt;
        }
    }

    /**
     * Stored as the given reference; a null list stays null, so code that loops over goods must
     * allow for that.
     */
    private List<BillGoods> goods;

    public List<BillGoods> getGoods()
    {
        return goods;
    }

    public void setGoods(List<BillGoods> goods)
    {
        this.goods = goods;
    }

    private boolean is_use_clear;

    public boolean isIs_use_clear()
    {
        return is_use_clear;
    }

    public void setIs_use_clear(boolean is_use_clear)
    {
        this.is_use_clear = is_use_clear;
    }
}
