/*
 * Holds the current theme's colours and resource ids in static fields that list adapters read when
 * they bind a row. updateMode resolves the ModeItem attributes against the Dark_Mode or
 * Normal_Mode style and overwrites each field. Views bound after a switch get the new look, while
 * rows already on screen keep the old one until they are bound again.
 */
package cn.com.lordelor.hongdou;

import android.content.res.TypedArray;

public class Mode {
    public static int Color_Bright_White;
    public static int Color_Shadow;
    public static int Color_Cover;
    public static int Color_Ac_Bg;
    public static int Color_Post_Bg;
    public static int Color_Tab_Bg;
    public static int Color_Tx_Main;
    public static int Color_Tx_Sub;
    public static int ID_List_Div;
    public static int Style_Tab_Tx;
    public static int ID_Floor_Bg;
    public static int ID_Floor_Head;
    public static int ID_Floor_Foot;

    /**
     * Needs HD.Con to be set. A null AttributeSet and a default attribute of 0 make the chosen
     * style the only source of values.
     */
    public static void updateMode(boolean isNight) {
        TypedArray ta = HD.Con.obtainStyledAttributes(null,
                R.styleable.ModeItem, 0,
                isNight ? R.style.Dark_Mode : R.style.Normal_Mode);
        // A missing color falls back to 0, which is transparent. A missing drawable or style falls
        // back to its day resource.
        Color_Bright_White = ta.getColor(R.styleable.ModeItem_modeBrightWhite, 0);
        Color_Shadow = ta.getColor(R.styleable.ModeItem_modeShadow, 0);
        Color_Ac_Bg = ta.getColor(R.styleable.ModeItem_modeAcBg, 0);
        Color_Post_Bg = ta.getColor(R.styleable.ModeItem_modePostBg, 0);
        Color_Cover = ta.getColor(R.styleable.ModeItem_modeCover, 0);
        Color_Tx_Main = ta.getColor(R.styleable.ModeItem_modeTxMain, 0);
        Color_Tx_Sub = ta.getColor(R.styleable.ModeItem_modeTxSub, 0);
        ID_List_Div = ta.getResourceId(R.styleable.ModeItem_modeListDiv,
                R.drawable.list_divider_day);
        Color_Tab_Bg = ta.getColor(R.styleable.ModeItem_modeTabBg, 0);
        Style_Tab_Tx = ta.getResourceId(R.styleable.ModeItem_modeTabTx,
                R.style.NormalTabPageIndicator_Text);
        ID_Floor_Bg = ta.getResourceId(R.styleable.ModeItem_modeFloorBg,
                R.drawable.floor_day_bg);
        ID_Floor_Head = ta.getResourceId(R.styleable.ModeItem_modeFloorHead,
                R.drawable.floor_day_head);
        ID_Floor_Foot = ta.getResourceId(R.styleable.ModeItem_modeFloorFoot,
                R.drawable.floor_day_foot);
        // The TypedArray is recycled after the last read, so any new attribute has to be read
        // above this line.
        ta.recycle();
    }
}
