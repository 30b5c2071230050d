/*
 * Holds fixed lookup tables in static fields: an array of four long intervals, two share-channel
 * labels, several maps from a display label to the value sent for it, and a list of smiley items
 * found by reflection. Everything is filled once, in the static initializer, when the class is
 * first used. The maps are raw HashMaps, so their values come back as Object and need a cast.
 */
package com.garvario.util;

import com.tools.garvario.R;

import com.garvario.profile.LabelValueItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppConfig2 {
	public static long[] intervals = new long[]{100L, 50L, 400L, 30L};
	public static final String[] shareChannels = new String[]{"发给微信好友", "发送短信"};
	/**
	 * Each map is keyed by the label shown to the user and holds the encoded value for that
	 * choice. For example, price range "人均20-50元" maps to "20,50".
	 */
	public static final HashMap sortOrders = new HashMap();
	public static final HashMap priceRanges = new HashMap();
	public static final HashMap mapScales = new HashMap();
	public static final HashMap timeSortOptions = new HashMap();
	public static final HashMap trainTypes = new HashMap();
	public static final HashMap departureTimeSlots = new HashMap();
	public static final HashMap arrivalTimeSlots = new HashMap();
	public static final HashMap extraOptions = new HashMap();
	/**
	 * Each element is a LabelValueItem. Its count holds the drawable resource id, its label holds
	 * the inline code such as "[s3]", and its value holds the field name such as "smiley_3".
	 */
	public static final List smileys = new ArrayList();
	public static String placeholder = "";

	static {
		// i counts the smileys found so far. Indexes 0 to 89 are tried in order.
		int i = 0;
		// stops at the first smiley drawable that does not exist
		try {
            // getDeclaredField throws on the first missing index, so the list ends at the last
            // unbroken index. A gap at 5 keeps only 0 to 4, even if smiley_6 exists. The catch
            // wraps the whole loop, so the failure does not escape the static initializer and the
            // maps below are still filled.
            while (i <= 89) {
                LabelValueItem smiley = new LabelValueItem();
                smiley.setCount(R.drawable.class.getDeclaredField("smiley_" + i).getInt(R.drawable.class));
                smiley.setLabel("[s" + i + "]");
                smiley.setValue("smiley_" + i);
                smileys.add(smiley);
                i++;
            }
        }
		catch (Exception e) {
        }
		// Values are "column,direction" pairs. 0 goes with the early-to-late and short-to-long
		// labels and 1 with the reverse, e.g. "发车时间从晚到早" gives "starttime,1".
		timeSortOptions.put("默认排序", "starttime,0");
		timeSortOptions.put("发车时间从早到晚", "starttime,0");
		timeSortOptions.put("发车时间从晚到早", "starttime,1");
		timeSortOptions.put("到站时间从早到晚", "arrivetime,0");
		timeSortOptions.put("到站时间从晚到早", "arrivetime,1");
		timeSortOptions.put("运行时间由短到长", "totaltime,0");
		timeSortOptions.put("运行时间由长到短", "totaltime,1");
		trainTypes.put("只显示有车票车次", "T");
		trainTypes.put("G-高速动车", "G");
		trainTypes.put("D-动车组", "D");
		trainTypes.put("T-特快空调", "T");
		trainTypes.put("Z-直达特快", "Z");
		trainTypes.put("K-快速空调", "K");
		trainTypes.put("C-城际特快", "C");
		// Values are two-digit hours separated by spaces. The evening slot wraps past midnight, so
		// its list runs 18 to 24 and then 01 to 05.
		departureTimeSlots.put("上午：6-12点", "06 07 08 09 10 11");
		departureTimeSlots.put("中午：12-14点", "12 13");
		departureTimeSlots.put("下午：14-18点", "14 15 16 17");
		departureTimeSlots.put("晚上：18-6点", "18 19 20 21 22 23 24 01 02 03 04 05");
		arrivalTimeSlots.put("上午：6-12点", "06 07 08 09 10 11");
		arrivalTimeSlots.put("中午：12-14点", "12 13");
		arrivalTimeSlots.put("下午：14-18点", "14 15 16 17");
		arrivalTimeSlots.put("晚上：18-6点", "18 19 20 21 22 23 24 01 02 03 04 05");
		// Sort values are numeric codes kept as strings.
		sortOrders.put("按人气排序", "5");
		sortOrders.put("按距离排序", "7");
		sortOrders.put("按口味排序", "3");
		sortOrders.put("按环境排序", "4");
		// Price values are "min,max" per person. "0,0" is the no-limit entry, and the top band
		// uses 100000 as its upper bound.
		priceRanges.put("不限价格", "0,0");
		priceRanges.put("人均20元以下", "0,20");
		priceRanges.put("人均20-50元", "20,50");
		priceRanges.put("人均50-80元", "50,80");
		priceRanges.put("人均80-120元", "80,120");
		priceRanges.put("人均120-200元", "120,200");
		priceRanges.put("人均200元以上", "200,100000");
		// Scale values are kilometres as decimal strings: "500米" gives "0.5" and "15千米" gives
		// "15.0".
		mapScales.put("100米", "0.1");
		mapScales.put("500米", "0.5");
		mapScales.put("1000米", "1.0");
		mapScales.put("2000米", "2.0");
		mapScales.put("5000米", "5.0");
		mapScales.put("15千米", "15.0");
	}
}
