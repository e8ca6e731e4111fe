/*
 * Maps short numeric code strings to longer numeric code strings through a static table that is
 * filled once when the class loads.
 */
package cn.com.lordelor.hongdou.constant;

import java.util.HashMap;

/**
 * 城市对应码
 * 
 */
public class CityMap {
    /**
     * Both keys and values are strings, so a lookup must use the text "21" and not the number 21.
     * A key that is not listed makes get return null.
     */
    public static HashMap<String, String> CMap = new HashMap<String, String>();
    static {
        CMap.put("21", "101300101");
        CMap.put("22", "101300301");
        CMap.put("359", "101300501");
        CMap.put("25", "101300601");
        CMap.put("24", "101301301");
        CMap.put("32", "101301401");
        CMap.put("27", "101301101");
        CMap.put("28", "101300801");
        CMap.put("26", "101300901");
        CMap.put("29", "101300701");
        CMap.put("30", "101301001");
        CMap.put("31", "101301201");
        CMap.put("45", "101300401");
        CMap.put("57", "101300201");
    }
}
