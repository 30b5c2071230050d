/*
 * Converts JSON responses and preference strings into the lists, arrays and maps that life-service
 * screens use: shop lists, detail lists, descriptions, group-buy entries grouped by shop, type
 * filters and category maps. Most methods fetch a named array from the result through JsonUtil
 * with a key list, copy fields from each non-null row into a new map, and append it to a list or
 * map the caller supplies. The shop and detail fills also return the shop names they collected,
 * joined by spaces. Rows pass through the currentRow field, which every method overwrites.
 */
package com.garvario.service;

import android.util.SparseArray;

import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public  class LifeDataSource{
	private static LifeDataSource instance = null;
	private String serviceName = "LifeService";
	/**
	 * Row being processed; each method reassigns it, so its value after a call is the last row
	 * read.
	 */
	private Map currentRow = new HashMap();

	public LifeDataSource(){
		super();
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LifeDataSource getInstance(){			
		if(instance==null)instance=new LifeDataSource();
		return instance;
	}

	/**
	 * Returns the comma-separated preference stored under key, or the life_module string-array
	 * resource when that preference is empty. Example: "a,b,c" gives three entries, and "a,b,"
	 * gives two because String.split drops trailing empty strings.
	 */
	public String[] getLifeModules(String key){
		String values = AppUtils.getInstance().getPrefString(key, "");
		if (values.equals("")){
			//多语言列表
			return GarvarioApp.instance.getApplicationContext().getResources().getStringArray(R.array.life_module);
		}else{
			return values.split(",");
		}
	}
	
	/**
	 * Collects the title of each non-null row of the "list" array, converted by AppUtils.toText,
	 * in row order.
	 */
	public List getTitles(String result){
		List currentDataList = new ArrayList();
		List titles = new ArrayList ();
		List keyList = new ArrayList ();
		keyList.add("title");
         currentDataList = JsonUtil.getInstance().getList(result, "list", keyList);
        Iterator iter = currentDataList.iterator();
        while (iter.hasNext()){
            currentRow = (Map)iter.next();
            if (currentRow!=null){  
                titles.add(AppUtils.getInstance().toText(currentRow.get("title")));
            }
        }
		return titles;
	}
	
	/**
	 * Appends a record per non-null row of "shopinfoList" to dataList and returns the shop values
	 * of all of those rows, each followed by a space; shops A and B give "A B ". The stored
	 * position is overridden on each axis by a positive adjxpos or adjypos, and coord becomes the
	 * source marker only when both are positive.
	 */
	public String fillShopInfoList(String result, List dataList,String coord) {
		List currentDataList = new ArrayList();
		Map cRecord = new HashMap();
		StringBuffer sbr = new StringBuffer("");
		StringBuffer sbk = new StringBuffer("");
		List keyList = new ArrayList();
		keyList.add("shopname");
		keyList.add("shop");
		keyList.add("zone");
		keyList.add("star");
		keyList.add("xiaofei");
		keyList.add("shoplink");
		keyList.add("bxpos");
		keyList.add("bypos");
		keyList.add("xpos");
		keyList.add("ypos");
		keyList.add("totalcomm");
		keyList.add("pagecomm");
		keyList.add("shoplink");
		keyList.add("businesstime");
		keyList.add("traffic");
		keyList.add("address");
		keyList.add("suggest");
		keyList.add("telno");
		keyList.add("subtype");
		keyList.add("shop");		
		keyList.add("uniqueid");
		keyList.add("imglink");
		keyList.add("description");
		
		
		//计算地图当前UTM坐标信息
		Double currentUTVx = AppUtils.getInstance().toDouble((Object) AppUtils.getInstance().getPrefString("gxpos",""));
		Double currentUTVy = AppUtils.getInstance().toDouble((Object) AppUtils.getInstance().getPrefString("gypos",""));		
		
		//优先读取调整后的UTM坐标
		Double adjxpos = AppUtils.getInstance().toDouble((Object) JsonUtil.getInstance().getValue(result, "adjxpos"));
		Double adjypos = AppUtils.getInstance().toDouble((Object) JsonUtil.getInstance().getValue(result, "adjypos"));
		if (adjxpos > 0) currentUTVx = adjxpos;
		if (adjypos > 0) currentUTVy = adjypos;		

		//仅当两个调整坐标都有效时才带上来源标记
		String lbssource = "";
		if (adjxpos > 0 && adjypos >0 ){
			lbssource = coord;
		}else{
			lbssource = "";
		}
		
		
		currentDataList = JsonUtil.getInstance().getList(result, "shopinfoList", keyList);
		Iterator iter = currentDataList.iterator();
		while (iter.hasNext()) {
			currentRow = (Map) iter.next();
			if (currentRow != null) {
				cRecord = new HashMap();
				// 区域和分类拼接在一起
				sbk.delete(0, sbk.length());
				// shopzone is zone and subtype separated by two spaces; a missing value is
				// appended as "null".
				sbk.append(currentRow.get("zone"));
				sbk.append("  ");
				sbk.append(currentRow.get("subtype"));
				cRecord.put("shopzone", sbk.toString());
				sbk.delete(0, sbk.length());
				sbk.append(currentRow.get("shopname"));
				// 拼接店名作为关键字
				sbr.append(currentRow.get("shop")).append(" ");
				cRecord.put("shopname", sbk.toString());
				cRecord.put("shop", currentRow.get("shop"));
				// Stored as a drawable resource id chosen by starToDrawable, not as the raw
				// rating.
				cRecord.put("star", starToDrawable(currentRow.get("star")));
				cRecord.put("xiaofei", currentRow.get("xiaofei"));
				cRecord.put("totalcomm", currentRow.get("totalcomm"));
				cRecord.put("pagecomm", currentRow.get("pagecomm"));
				cRecord.put("shoplink", currentRow.get("shoplink"));
				cRecord.put("bxpos", currentRow.get("bxpos"));
				cRecord.put("bypos", currentRow.get("bypos"));
				cRecord.put("businesstime", currentRow.get("businesstime"));
				cRecord.put("traffic", currentRow.get("traffic"));
				cRecord.put("address", currentRow.get("address"));
				cRecord.put("suggest", currentRow.get("suggest"));
				cRecord.put("telno", currentRow.get("telno"));
				cRecord.put("subtype",currentRow.get("subtype"));
				// Same value on every record: coord when both adjusted coordinates were positive,
				// otherwise empty.
				cRecord.put("lifeadjwd", lbssource);
				cRecord.put("imglink", currentRow.get("imglink"));
				cRecord.put("uniqueid", currentRow.get("uniqueid"));
				cRecord.put("mapxpos", currentRow.get("bxpos"));
				cRecord.put("mapypos", currentRow.get("bypos"));
				cRecord.put("maptitle", currentRow.get("shop"));
				cRecord.put("description", currentRow.get("description"));
				cRecord.put("xpos", currentRow.get("xpos"));
				cRecord.put("ypos", currentRow.get("ypos"));

				Double bxpos = AppUtils.getInstance().toDouble(
						currentRow.get("bxpos"));
				Double bypos = AppUtils.getInstance().toDouble(
						currentRow.get("bypos"));
				// Distance text for the shop from AppUtils.distanceText, using the reference point
				// chosen above and the source marker.
				cRecord.put("shopdist", AppUtils.getInstance().distanceText(currentUTVx, currentUTVy, bxpos, bypos,lbssource));
				dataList.add(cRecord);
			}
		}

		return sbr.toString();
	}

	/**
	 * Splits text such as "A:x,y;B:z" into region, which gets the keys in order, and area, where
	 * index i holds the values of the i-th entry; here [x,y] goes to 0 and [z] to 1. Null or empty
	 * input leaves both untouched. Each entry must contain a colon, or values[1] throws
	 * ArrayIndexOutOfBoundsException. Area keys start at 0 on every call, so a second call
	 * replaces earlier area entries while region keeps growing.
	 */
	public void parseCategoryMap(String categoryInfo, ArrayList region, SparseArray area) {
		if (categoryInfo==null || "".equals(categoryInfo)) return;
		String[] datas = categoryInfo.split(";");
		List itemList = new LinkedList();
		String[] values;
		for (int i = 0; i < datas.length; i++) {
			String key;
			String[] vals;
			values = datas[i].split(":");
			key = values[0];
			vals = values[1].split(",");
			region.add(key);
			itemList = new LinkedList();
			for (int j = 0; j < vals.length; j++) {
				itemList.add(vals[j]);
			}
			area.put(i, itemList);		
		}
	}

	/**
	 * Groups group-buy rows by shop name in dictionary and returns that same map: a shop already
	 * present gets the record appended to its existing list, a new shop gets a fresh list.
	 * Example: rows for shops S, T, S leave S mapped to two records and T to one, after any
	 * entries the caller already had.
	 */
	public Map groupTuanByShop(String jsonData, Map dictionary) {
		List dataList = new ArrayList();
		List sublist  = new ArrayList();
		Map cRecord = new HashMap();
		List keyList = new ArrayList();
		keyList.add("title");
		keyList.add("uid");
		keyList.add("shopname");
		keyList.add("imgname");
		dataList = JsonUtil.getInstance().getList(jsonData, "tuaninfoList", keyList);
		for (Object record: dataList) {
			sublist = new ArrayList();
			currentRow = (Map)record;
			if (currentRow!=null){
				cRecord = new HashMap();
				cRecord.put("title", currentRow.get("title"));
				cRecord.put("uid", currentRow.get("uid"));
				cRecord.put("shopname", currentRow.get("shopname"));
				cRecord.put("imgname", currentRow.get("imgname"));
				String shop = AppUtils.getInstance().toText(currentRow.get("shopname"));
				if (dictionary.containsKey(shop)){
					sublist = (List) dictionary.get(shop);
				}
				sublist.add(cRecord);
				dictionary.put(shop, sublist);
			}
		}
		return  dictionary;
	}

	/**
	 * Returns "全部" followed by the first non-empty dynamictype, split on commas; later rows are
	 * ignored. Example: a first non-empty value "a,b" gives ["全部","a","b"], and no such value
	 * gives only ["全部"] because split drops the trailing empty string.
	 */
	public String[] getDynamicTypes(String jsonData) {
		List dataList = new ArrayList();
		List sublist  = new ArrayList();
		StringBuffer sb = new StringBuffer("");
		sb.append("全部").append(",");
		List keyList = new ArrayList();
		keyList.add("dynamictype");
		dataList = JsonUtil.getInstance().getList(jsonData, "lifeDetail", keyList);
		Iterator iter = dataList.iterator();
		while(iter.hasNext()){
			currentRow = (Map)iter.next();
			if (currentRow==null) continue;
			String value =AppUtils.getInstance().toText(currentRow.get("dynamictype")); 
			if(!value.equals("")){
				sb.append(value);
				break;
			}
		}
		return sb.toString().split(",");
	}

	/**
	 * Appends a record per non-null row of "lifeDetail" to dataList and returns the cleaned shop
	 * names, each followed by a space.
	 */
	public String fillLifeDetailList(String result, List dataList) {
		List currentDataList = new ArrayList();
		Map cRecord =  new HashMap();
		List keyList = new ArrayList();
		StringBuffer sbr = new StringBuffer("");
		keyList.add("img");
		keyList.add("imgremark");
		keyList.add("relid");
		keyList.add("relword");
		keyList.add("relspecialid");
		keyList.add("shopname");
		keyList.add("avgprice");
		keyList.add("address");
		keyList.add("id");
		keyList.add("relspecialids");
		keyList.add("relspecialtitles");
		keyList.add("bxpos");
		keyList.add("bypos");
		keyList.add("fav");
		keyList.add("level");
		currentDataList = JsonUtil.getInstance().getList(result, "lifeDetail", keyList);
		Iterator iter = currentDataList.iterator();
		while (iter.hasNext()){
			currentRow = (Map) iter.next();
			if (currentRow!=null){
				cRecord = new HashMap();
				cRecord.put("img", currentRow.get("img"));
				cRecord.put("imgremark", currentRow.get("imgremark"));
				cRecord.put("relid", currentRow.get("relid"));
				
				cRecord.put("relword", currentRow.get("relword"));
				cRecord.put("relspecialid", currentRow.get("relspecialid"));
				cRecord.put("id",currentRow.get("id"));
				cRecord.put("fav", currentRow.get("fav"));
				cRecord.put("shopname", currentRow.get("shopname"));
				cRecord.put("avgprice", currentRow.get("avgprice"));
				cRecord.put("address", currentRow.get("address"));
				cRecord.put("relspecialids",currentRow.get("relspecialids"));
				cRecord.put("relspecialtitles",currentRow.get("relspecialtitles"));
				cRecord.put("bxpos",currentRow.get("bxpos"));
				cRecord.put("bypos",currentRow.get("bypos"));
				cRecord.put("level", currentRow.get("level"));
				
				cRecord.put("mapxpos", currentRow.get("bxpos"));
				cRecord.put("mapypos", currentRow.get("bypos"));
				cRecord.put("maptitle", currentRow.get("shopname"));
				
				// Removes every parenthesised part, taking the shortest match each time, then
				// trims. Example: "Cafe (East) (2F)" becomes "Cafe". Only ASCII parentheses are
				// matched.
				String shop = AppUtils.getInstance().toText(currentRow.get("shopname")).replaceAll("\\(.*?\\)", "");
				cRecord.put("shop", shop.trim());
				sbr.append(cRecord.get("shop")).append(" ");
				dataList.add(cRecord);			
			}
		}
		return sbr.toString();
	}

	/**
	 * Appends a record per non-null row of "lifeDetail" with its description, image link, rank and
	 * time, plus an empty title, and returns that same list.
	 */
	public List fillDescriptions(String result, List dataList) {
		List currentDataList = new ArrayList();
		Map cRecord = new HashMap();
		List keyList = new ArrayList();
		keyList.add("description");
		keyList.add("imglink");
		keyList.add("rank");
		keyList.add("time");

		currentDataList = JsonUtil.getInstance().getList(result, "lifeDetail", keyList);
		Iterator iter = currentDataList.iterator();
		while (iter.hasNext()){
			currentRow = (Map) iter.next();
			if (currentRow!=null){
				cRecord = new HashMap();
				cRecord.put("description", currentRow.get("description"));
				cRecord.put("imglink", currentRow.get("imglink"));
				cRecord.put("rank",currentRow.get("rank"));
				cRecord.put("time", currentRow.get("time"));
				cRecord.put("title", "");
				dataList.add(cRecord);			
			}
		}
		return dataList;
	}
	
	//将星星值转换为drawableid
	private  int starToDrawable(Object starString){

		// Only the exact values 10 to 50 in steps of 5 get their own drawable; any other result of
		// toInt, such as 0 or 42, keeps star0.
		int star=0;
		int drawableId = R.drawable.star0;
		star = AppUtils.getInstance().toInt(starString);

			switch (star) {
			case 50:
				drawableId = R.drawable.star50;
				break;
			case 45:
				drawableId = R.drawable.star45;
				break;
			case 40:
				drawableId = R.drawable.star40;
				break;
			case 35:
				drawableId = R.drawable.star35;
				break;
			case 30:
				drawableId = R.drawable.star30;
				break;
			case 25:
				drawableId = R.drawable.star25;
				break;
			case 20:
				drawableId = R.drawable.star20;
				break;
			case 15:
				drawableId = R.drawable.star15;
				break;
			case 10:
				drawableId = R.drawable.star10;
				break;
			}
			
		return drawableId;
	}

	/**
	 * Works like getDynamicTypes but reads "shopinfoList" and starts the array with "所有类别".
	 */
	public String[] getShopTypes(String jsonData) {
		List dataList = new ArrayList();
		List sublist  = new ArrayList();
		StringBuffer sb = new StringBuffer("");
		sb.append("所有类别").append(",");
		List keyList = new ArrayList();
		keyList.add("dynamictype");
		dataList = JsonUtil.getInstance().getList(jsonData, "shopinfoList", keyList);
		Iterator iter = dataList.iterator();
		while(iter.hasNext()){
			currentRow = (Map)iter.next();
			if (currentRow==null) continue;
			String value =AppUtils.getInstance().toText(currentRow.get("dynamictype")); 
			if(!value.equals("")){
				sb.append(value);
				break;
			}
		}
		return sb.toString().split(",");
	}

}
