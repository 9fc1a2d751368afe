/*
 * Holds one client's detail-page data as plain fields with accessors. Equality and hashing look
 * only at the five editable text fields (name, QQ, WeChat, email and company), so a copy taken
 * before editing can be compared with the edited object to tell whether anything changed. The id,
 * mobile, registration type, state, times and product list never affect equals or hashCode.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.util.List;

/**
 * 客户基本资料（客户详情页），equals 只比较可编辑的资料，用来判断是否有修改
 */
public class KFWModelClients {
    /** 用户id */
    private int userId;
    /** 客户姓名 */
    private String realName;
    /** 手机 */
    private String mobile;
    /** QQ */
    private String qq;
    /** 微信 */
    private String weixin;
    /** 邮箱 */
    private String email;
    /** 公司 */
    private String company;
    /** 是否注册，1 为已注册 */
    private int type;
    /** 状态title */
    private String statetitle;
    /** 分享类型 */
    private String sharetype;
    /** 通知时间 */
    private String noticetime;
    /** 更新时间 */
    private String updatetime;
    /** 状态 */
    private int state;
    /** 关联产品名称列表，没有时为null */
    private List<String> listprod;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStatetitle() {
        return statetitle;
    }

    public void setStatetitle(String statetitle) {
        this.statetitle = statetitle;
    }

    public String getSharetype() {
        return sharetype;
    }

    public void setSharetype(String sharetype) {
        this.sharetype = sharetype;
    }

    public String getNoticetime() {
        return noticetime;
    }

    public void setNoticetime(String noticetime) {
        this.noticetime = noticetime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object; null when
     * the client has no related products.
     */
    public List<String> getListprod() {
        return listprod;
    }

    public void setListprod(List<String> listprod) {
        this.listprod = listprod;
    }

    //只比较可编辑的资料：姓名、QQ、微信、邮箱、公司
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so a null argument returns false here; subclasses are
        // accepted.
        if (!(o instanceof KFWModelClients)) {
            return false;
        }
        KFWModelClients other = (KFWModelClients) o;
        // Each field is compared null-safely: two nulls match, null against a value does not, and
        // an empty string is not equal to null. Because userId and mobile are left out, two
        // different clients with the same editable fields are equal and collapse into one entry in
        // a HashSet or as map keys.
        return (realName == null ? other.realName == null : realName.equals(other.realName))
                && (qq == null ? other.qq == null : qq.equals(other.qq))
                && (weixin == null ? other.weixin == null : weixin.equals(other.weixin))
                && (email == null ? other.email == null : email.equals(other.email))
                && (company == null ? other.company == null : company.equals(other.company));
    }

    //与equals比较相同的字段
    @Override
    public int hashCode() {
        // Uses the same five fields in the same order as equals, with null counting as 0, so equal
        // objects always get equal hashes; with all five null the result is 0.
        int result = realName != null ? realName.hashCode() : 0;
        result = 31 * result + (qq != null ? qq.hashCode() : 0);
        result = 31 * result + (weixin != null ? weixin.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (company != null ? company.hashCode() : 0);
        return result;
    }
}
