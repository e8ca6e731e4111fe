/*
 * Names of statistics events for the UM tag. These are the same strings as the UM_ fields in
 * Const, so changing a value here without changing it there splits one event under two names.
 */
package cn.com.lordelor.hongdou.constant;

/**
 * UM 统计标签
 * 
 */
public class UMEvnet {
    /**
     * Values are compared as exact text, so renaming one starts a new event rather than continuing
     * the old one.
     */
    public static final String UM_BLACKBOARD = "UM_Evnt_Blackboard"; 
    public static final String UM_REQUEST = "UM_Evnt_Request";
    public static final String UM_TRYVIEW = "UM_Evnt_TryView";
    public static final String UM_SUCVIEW = "UM_Evnt_SucView";
    public static final String UM_SUBMIT = "UM_Evnt_Submit";
    public static final String UM_REPLY = "UM_Evnt_Reply";
    public static final String UM_SPLASH = "UM_Evnt_Splash";
    public static final String UM_TRYINFORUM = "UM_Evnt_TryInForum";
    public static final String UM_SUCINFORUM = "UM_Evnt_SucInForum";
    public static final String UM_TUKU = "UM_Evnt_Tuku_Type";
    public static final String UM_TUKU_CLICK = "UM_Evnt_Tuku_Item";
}
