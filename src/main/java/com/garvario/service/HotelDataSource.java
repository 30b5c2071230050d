/*
 * Turns JSON responses into lists of string-keyed maps for hotel screens: room offers, hotel
 * details, map markers, and the group and child lists of an expandable filter. Each fill method
 * asks JsonUtil for the rows under "hotelList" limited to a key list, copies the wanted fields
 * from each non-null row into a new map, and appends it to a list the caller supplies. The group
 * methods add headers to groups and, in the same order, one sub-list per header to child, so index
 * i of both lists belongs together. Rows pass through the currentRow field, which every method
 * overwrites in turn.
 */
package com.garvario.service;

import com.garvario.util.JsonUtil;
import com.garvario.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public  class HotelDataSource{
	/**
	 * Created lazily by getInstance; the public constructor still lets callers build separate
	 * instances.
	 */
	private static HotelDataSource instance = null;
	private String serviceName = "HotelService";
	/**
	 * Holds the row being copied; each method reassigns it, so after a call it refers to the last
	 * row read.
	 */
	private Map currentRow = new HashMap();
	public HotelDataSource(){
		super();
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HotelDataSource getInstance(){			
		if(instance==null)instance=new HotelDataSource();
		return instance;
	}

	/**
	 * Appends one map per room offer to dataList and returns that same list, so entries already in
	 * it are kept. Every record also carries the given title and check-in and check-out values,
	 * which are not read from the JSON.
	 */
	public List fillRoomInfo(String result,List dataList,String title,String hcheckin,String hcheckout){
		List currentDataList = new ArrayList();
		Map currentMap = new HashMap();
		StringBuffer sbk = new StringBuffer("");
		Map cRecord = new HashMap();
		// Fields JsonUtil extracts from each row; websitename is requested only to build desc and
		// is not copied under its own key.
		List keyList = new ArrayList();
		keyList.add("adsl");
		keyList.add("bed");
		keyList.add("breakfast");
		keyList.add("isfull");
		keyList.add("price");
		keyList.add("roomtype");
		keyList.add("webdomain");
		keyList.add("websiteid");
		keyList.add("hotelroom");
		keyList.add("hoteluid");
		keyList.add("websitename");
		keyList.add("promotion");		
		keyList.add("paymode");
		keyList.add("danbao");
		keyList.add("hotelid");
		keyList.add("danbaotime");
		keyList.add("danbaodesc");
		currentDataList = JsonUtil.getInstance().getList(result, "hotelList", keyList);
		Iterator iter = currentDataList.iterator();
		while( iter.hasNext()){
			currentRow = (Map) iter.next();
			// Null rows are skipped, so dataList can grow by fewer entries than the number of rows
			// returned.
			if (currentRow!=null){
				cRecord = new HashMap();
				cRecord.put("isfull",currentRow.get("isfull"));
				cRecord.put("price", currentRow.get("price"));
				cRecord.put("roomtype",currentRow.get("roomtype"));
				cRecord.put("webdomain",currentRow.get("webdomain"));
				cRecord.put("websiteid",currentRow.get("websiteid"));
				cRecord.put("hotelroom", currentRow.get("hotelroom"));	
				cRecord.put("hoteluid", currentRow.get("hoteluid"));
				cRecord.put("promotion", currentRow.get("promotion"));
				cRecord.put("adsl", currentRow.get("adsl"));
				cRecord.put("bed", currentRow.get("bed"));
				cRecord.put("breakfast", currentRow.get("breakfast"));
				cRecord.put("paymode", currentRow.get("paymode"));
				cRecord.put("danbao", currentRow.get("danbao"));
				cRecord.put("hotelid", currentRow.get("hotelid"));
				cRecord.put("danbaotime", currentRow.get("danbaotime"));				
				cRecord.put("danbaodesc", currentRow.get("danbaodesc"));
				
				cRecord.put("hotelname", title);
				cRecord.put("hcheckin",hcheckin);
				cRecord.put("hcheckout",hcheckout);
				String desc = "";
				// The buffer is shared across iterations and must be cleared first, or desc would
				// carry the previous rows' text.
				sbk.delete(0, sbk.length());
				// Joins website name, the literal "带宽" with adsl, and bed using '|'; StringBuffer
				// appends a missing value as "null". Example: websitename A, adsl 2M and bed B
				// give "A|带宽2M|B".
				sbk.append(currentRow.get("websitename")).append("|带宽").append(currentRow.get("adsl")).append("|").append(currentRow.get("bed"));
				desc = sbk.toString();
				cRecord.put("desc", desc);
				dataList.add(cRecord);
			}
		}

		return dataList;
	}
	
	
	/**
	 * Copies the thirteen requested hotel fields from each non-null row into a new map, appends it
	 * to dataList and returns that same list.
	 */
	public List fillHotelBasicInfo(String result,List dataList){
		List currentDataList = new ArrayList();
		Map currentMap = new HashMap();
		Map cRecord = new HashMap();
		StringBuffer sbk = new StringBuffer("");
		List keyList = new ArrayList();
		keyList.add("hotelstart");
		keyList.add("hotelrank");
		keyList.add("hoteladdress");
		keyList.add("hotelshortintro");
		keyList.add("telno");
		keyList.add("roomfacility");
		keyList.add("hotelfacility");
		keyList.add("rooms");
		keyList.add("setuptime");
		keyList.add("hotelname");
		keyList.add("hotelbxpos");
		keyList.add("hotelbypos");
		keyList.add("hotelstardesc");
		currentDataList = JsonUtil.getInstance().getList(result, "hotelList", keyList);
		Iterator iter = currentDataList.iterator();
		while( iter.hasNext()){
			currentRow = (Map) iter.next();
			if (currentRow!=null){
				cRecord = new HashMap();				
				sbk.delete(0, sbk.length());
				cRecord.put("hotelstart",currentRow.get("hotelstart"));
				sbk.delete(0, sbk.length());
				cRecord.put("hotelrank",currentRow.get("hotelrank"));
				sbk.delete(0, sbk.length());
				cRecord.put("hoteladdress",currentRow.get("hoteladdress"));
				sbk.delete(0, sbk.length());
				cRecord.put("hotelshortintro",currentRow.get("hotelshortintro"));
				
				sbk.delete(0, sbk.length());
				cRecord.put("telno", currentRow.get("telno"));
				sbk.delete(0, sbk.length());
				cRecord.put("roomfacility",currentRow.get("roomfacility"));
				sbk.delete(0, sbk.length());
				cRecord.put("hotelfacility",currentRow.get("hotelfacility"));
				sbk.delete(0, sbk.length());
				cRecord.put("rooms",currentRow.get("rooms"));
				sbk.delete(0, sbk.length());
				cRecord.put("setuptime",currentRow.get("setuptime"));
				sbk.delete(0, sbk.length());
				cRecord.put("hotelname",currentRow.get("hotelname"));
				sbk.delete(0, sbk.length());
				cRecord.put("hotelbxpos",currentRow.get("hotelbxpos"));
				sbk.delete(0, sbk.length());
				cRecord.put("hotelbypos",currentRow.get("hotelbypos"));
				sbk.delete(0, sbk.length());
				cRecord.put("hotelstardesc",currentRow.get("hotelstardesc"));

				dataList.add(cRecord);
			}
		}
		
		return dataList;
	}

	/**
	 * Adds one fixed header to groups and one matching sub-list to child holding the mapkey and
	 * mapvalue of every non-null row; maptype is requested but not copied. Both are added even
	 * when the JSON yields no rows, so groups and child stay aligned.
	 */
	public void fillHotSpotGroups(String result, List groups, List child) {
		List currentDataList = new ArrayList();
		Map cRecord = new HashMap();
		StringBuffer sbk = new StringBuffer("");
		List keyList = new ArrayList();
		keyList.add("mapkey");
		keyList.add("mapvalue");
		keyList.add("maptype");
		currentDataList = JsonUtil.getInstance().getList(result, "hotelList", keyList);
		// 读取分组信息
		cRecord = new HashMap();
		cRecord.put("group", "热门位置");
		groups.add(cRecord);
		List subList = new ArrayList();
		Iterator iter = currentDataList.iterator();
		while (iter.hasNext()) {
			currentRow = (Map) iter.next();
			if (currentRow != null) {
				cRecord = new HashMap();
				cRecord.put("mapkey", currentRow.get("mapkey"));
				cRecord.put("mapvalue", currentRow.get("mapvalue"));
				subList.add(cRecord);
			}
		}
		child.add(subList);
	}

	/**
	 * Adds the price header and then the star header, then their sub-lists in the same order, so
	 * groups[i] pairs with child[i]. Each sub-list entry has only a mapvalue key, one per array
	 * element: one entry for price and five for star.
	 */
	public void fillPriceAndStarGroups(List groups, List child) {
		String[] price = {""};
		String[] star = {"星级不限", "经济型","3星及其它","4星","5星" };
		Map cRecord = new HashMap();
		cRecord.put("group","酒店价格");
		groups.add(cRecord);
		cRecord = new HashMap();
		cRecord.put("group","酒店星级");
		groups.add(cRecord);
		
		//组织分组内的子项
		List subList = new ArrayList();
		for (int i=0;i<price.length;i++){
			cRecord = new HashMap();
			cRecord.put("mapvalue", price[i]);
			subList.add(cRecord);
		}
		child.add(subList);
		
		subList = new ArrayList();
		for (int i=0;i<star.length;i++){
			cRecord = new HashMap();
			cRecord.put("mapvalue", star[i]);
			subList.add(cRecord);
		}
		child.add(subList);
	}

	/**
	 * First adds one header per entry of currentTypes, then, in the same order, one sub-list per
	 * type with the rows whose maptype equals that type. Only "经济" gets the first header text; any
	 * other type gets the second. Example: types ["经济", X] give two headers and two filtered
	 * lists. Entries of currentTypes must be Strings, and each non-null row needs a non-null
	 * maptype, or the cast or equals call throws.
	 */
	public void fillBrandGroups(String result, List groups, List child,List currentTypes) {		
		List currentDataList = new ArrayList();
		Map cRecord = new HashMap();
		List keyList = new ArrayList();
		keyList.add("mapkey");
		keyList.add("mapvalue");
		keyList.add("maptype");
		currentDataList = JsonUtil.getInstance().getList(result, "hotelList", keyList);
		//按酒店类型分析出品牌分组信息，并按类型进行分组
		for (int i=0;i<currentTypes.size();i++){
			cRecord = new HashMap();
			if (((String)currentTypes.get(i)).equals("经济")){
				cRecord.put("group", "热门品牌(经济)");
			}else{
				cRecord.put("group", "热门品牌(豪华)");
			}
			groups.add(cRecord);
		}
				
		//按类型读取子项内容
		for (int i=0;i<currentTypes.size();i++){
			List subList = new ArrayList();
			// The rows are scanned again for each type, so a type listed twice in currentTypes
			// gets its rows in both sub-lists.
			for (int j=0;j<currentDataList.size();j++){
				currentRow = (Map) currentDataList.get(j);
				if (currentRow!=null){
					cRecord = new HashMap();
					if (currentRow.get("maptype").equals(currentTypes.get(i))){
						cRecord.put("mapkey",currentRow.get("mapkey"));				
						cRecord.put("mapvalue", currentRow.get("mapvalue"));
						subList.add(cRecord);
					}
				}
			}
			child.add(subList);
		}
	}

	/**
	 * Builds one marker record per non-null hotel row, appends it to dataList and returns that
	 * same list. mapxpos and mapypos repeat the hotel coordinates, and hloc is either the address
	 * or a distance text, depending on the source marker and mode.
	 */
	public List fillHotelMapInfo(String result,List dataList,String keyFilter,String mode) {
		List currentDataList = new ArrayList();
		Map currentMap = new HashMap();
		Map cRecord = new HashMap();
		List keyList = new ArrayList();
		keyList.add("hotelname");
		keyList.add("hoteladdress");
		keyList.add("hotelstart");
		keyList.add("hotelrank");
		keyList.add("basename");
		keyList.add("lowestprice");
		keyList.add("hotelbxpos");
		keyList.add("hotelbypos");
		keyList.add("hotelpgid");
		keyList.add("commcnt");
		keyList.add("imgcnt");
		
		//计算地图当前UTM坐标信息
		Double currentUTVx = AppUtils.getInstance().toDouble((Object) AppUtils.getInstance().getPrefString("gxpos",""));
		Double currentUTVy = AppUtils.getInstance().toDouble((Object) AppUtils.getInstance().getPrefString("gypos",""));		
		
		//优先读取调整后的UTM坐标
		Double adjxpos = AppUtils.getInstance().toDouble((Object) JsonUtil.getInstance().getValue(result, "adjxpos"));
		Double adjypos = AppUtils.getInstance().toDouble((Object) JsonUtil.getInstance().getValue(result, "adjypos"));
		// Each axis is replaced on its own, so a response where only adjxpos is positive mixes it
		// with the stored y value.
		if (adjxpos > 0) currentUTVx = adjxpos;
		if (adjypos > 0) currentUTVy = adjypos;		

		//仅当两个调整坐标都有效时才带上来源标记
		String lbssource = "";
		if (adjxpos > 0 && adjypos >0 ){
			lbssource = keyFilter;
		}else{
			lbssource = "";
		}
		
		currentDataList = JsonUtil.getInstance().getList(result, "hotelList", keyList);
		Iterator iter = currentDataList.iterator();
		while( iter.hasNext()){
			currentRow = (Map) iter.next();
			if (currentRow!=null){
				cRecord = new HashMap();
				cRecord.put("hotelname", currentRow.get("hotelname"));
				cRecord.put("hoteladdress", currentRow.get("hoteladdress"));
				cRecord.put("hotelstart", currentRow.get("hotelstart"));
				cRecord.put("hotelrank", currentRow.get("hotelrank"));
				cRecord.put("basename", currentRow.get("basename"));
				cRecord.put("lowestprice", currentRow.get("lowestprice"));		
				cRecord.put("hotelbxpos", currentRow.get("hotelbxpos"));
				cRecord.put("hotelbypos", currentRow.get("hotelbypos"));
				cRecord.put("hotelpgid", currentRow.get("hotelpgid"));
				cRecord.put("commcnt", currentRow.get("commcnt"));
				cRecord.put("imgcnt", currentRow.get("imgcnt"));
				cRecord.put("mapxpos", currentRow.get("hotelbxpos"));
				cRecord.put("mapypos", currentRow.get("hotelbypos"));
				
				Double bxpos = AppUtils.getInstance().toDouble(currentRow.get("hotelbxpos"));
				Double bypos = AppUtils.getInstance().toDouble(currentRow.get("hotelbypos"));
				
				// maptitle is "￥" followed by the lowest price as AppUtils.toInt converts it, e.g.
				// "￥268" for a value that converts to 268.
				cRecord.put("maptitle", "￥"+AppUtils.getInstance().toInt(currentRow.get("lowestprice")));
				// The address is used only when no source marker was set and mode is non-empty; an
				// empty mode always takes the distance branch. Example: adjxpos 0 with mode "list"
				// gives the address, and positive adjxpos and adjypos give the text from
				// AppUtils.distanceText.
				if (lbssource.equals("") && !"".equals(mode) ){
					//如果非定位点检索，则仅仅显示地址即可
					cRecord.put("hloc", currentRow.get("hoteladdress"));
				}else{
					//如果是定位点检索则显示距离
					cRecord.put("hloc", AppUtils.getInstance().distanceText(currentUTVx,currentUTVy,bxpos,bypos,lbssource));					
				}				
				dataList.add(cRecord);
			}
		}		
		return dataList;
	}
}
