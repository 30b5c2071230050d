/*
 * Turns JSON responses into lists of flat maps for the movie, cinema, comment, related-item,
 * group-buy and performance screens. Each add method reads one named array through JsonUtil,
 * copies chosen fields into a new map per entry, and appends the maps to the caller's finalList,
 * which it also returns. The movie and cinema lists are ordered by a stored preference. Entries go
 * into a HashMap keyed by the item map with a float sort value, and sortMap then rebuilds that map
 * as a TreeMap whose comparator looks values up in it. The field current holds the entry being
 * read and is shared by every method.
 */
package com.garvario.service;

import com.garvario.util.AppUtils;
import com.garvario.util.JsonUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 生活服务详细信息
 */
public class LifeServiceData
{
    /**
     * Created on the first getInstance call and reused afterwards, so the current field is shared
     * by all callers.
     */
    private static LifeServiceData instance = null;
    private String serviceName = "LifeService";
    /**
     * Holds the raw entry being read. Each loop overwrites it, so it only means something inside
     * the method that set it.
     */
    private Map      current = new HashMap();

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static LifeServiceData getInstance() {
        if (instance == null) {
            instance = new LifeServiceData();
        }
        return instance;
    }

    /**
     * 添加电影节点
     * @param json JSON字符串
     * @param finalList List
     */
    public List addMovies(String json, List finalList, boolean isRecentSee) {
    	List movies = new ArrayList();
        Map item = new HashMap();
        HashMap compareMap = new HashMap();
        List fields = new ArrayList();
        fields.add("moviename"); fields.add("rate"); fields.add("movieid"); fields.add("movietype");
		fields.add("actors"); fields.add("director"); fields.add("imagepath"); fields.add("releasedate");
		fields.add("searchdt");fields.add("totalcinema"); fields.add("moviedur"); fields.add("largeimg");
		fields.add("diffday");fields.add("wantsee");fields.add("videoname");fields.add("is3d");
		fields.add("opercnt");
		
        // fields names the keys JsonUtil extracts from each element of movieList.
        movies = JsonUtil.getInstance().getList(json, "movieList", fields);
        Iterator it = movies.iterator();
        while (it.hasNext()) {
        	current = (Map) it.next();
        	if (null == current) continue;
            item = new HashMap();
            item.put("imagepath", current.get("imagepath"));
            item.put("largeimg", current.get("largeimg"));
            // Only imagepath and largeimg are set before this check, and an item with empty actors
            // is never added anywhere, so it is dropped.
            if (asString(current.get("actors")).equals("")) {} else {
	            item.put("movieid", current.get("movieid"));
	            item.put("moviename", current.get("moviename"));
	            item.put("rate", current.get("rate"));
	            item.put("movietype", current.get("movietype"));
	            item.put("director", current.get("director"));
	            item.put("actors", current.get("actors"));
	            item.put("releasedate", current.get("releasedate"));
	            item.put("totalcinema", current.get("totalcinema"));
	            item.put("moviedur", current.get("moviedur"));
	            item.put("diffday", current.get("diffday"));
	            item.put("wantsee", current.get("wantsee"));
	            item.put("videoname", current.get("videoname"));
	            item.put("is3d", current.get("is3d"));
	            item.put("searchdt",current.get("searchdt"));
	            
	            item.put("opercnt",current.get("opercnt"));
	            // In recent-seen mode nothing goes into compareMap, so the sort step below adds
	            // nothing more and the source order is kept.
	            if(isRecentSee){
	            	//添加最近看过的电影
	            	finalList.add(item);
	            }else{
		            // Setting "0" sorts by totalcinema, "1" by rate and "2" by the day count of
		            // releasedate. Any other value puts the item in neither list, so it is left
		            // out of the result.
		            if (getSetting("movieSortDefValue", "0").equals("0"))
		            {
		                // The item map itself is the key. Two movies whose copied fields are all
		                // equal make equal keys, so only one of them survives.
		                compareMap.put(item, toFloat(current.get("totalcinema")));
		            }
		            else
		            {
		            	if (getSetting("movieSortDefValue", "0").equals("1")) {
			                compareMap.put(item, toFloat(current.get("rate")));
			            }
			            else if (getSetting("movieSortDefValue", "0").equals("2")) {
	                        // 最新：按照上映时间排序
			            	compareMap.put(item, toFloat(AppUtils.getInstance()
			            			.dateToDayCount(current.get("releasedate"))));
			            }
		            }
	            }
            }
        }
        // An empty style selects descending order. For example, totalcinema values 30, 12 and 45
        // come out as 45, 30, 12.
        TreeMap sortedCompareMap = sortMap(compareMap,"");
        /**排序**/
        Iterator itr = sortedCompareMap.entrySet().iterator();
        while(itr.hasNext()){
        	Map.Entry entry = (Map.Entry) itr.next();
        	// Sorted items are appended after whatever finalList already held.
        	finalList.add((Map) entry.getKey());
        }
        return finalList;
    }

    /**
     * Builds a TreeMap ordered by the float values stored in compareMap. "ASC" gives ascending
     * order and any other string gives descending. The comparator reads values from compareMap, so
     * every key being sorted must also be a key there.
     */
    public TreeMap sortMap(HashMap compareMap,String sortStyle){
    	TreeMap sortedCompareMap = null;
    	if(sortStyle.equals("ASC")){
	    	//升序
	    	AscComparator bvc = new AscComparator(compareMap);
	    	sortedCompareMap = new TreeMap(bvc);
    	}else{
    		//降序
    		DescComparator bvc = new DescComparator(compareMap);
    		sortedCompareMap = new TreeMap(bvc);
    	}
    	// putAll triggers the comparisons. Keys with equal values are kept apart by tieOrder
    	// instead of being merged.
    	sortedCompareMap.putAll(compareMap);
    	return sortedCompareMap;
    }
    
    private Float toFloat(Object obj)
    {
    	return AppUtils.getInstance().toFloat(obj);
    }

    /**
     * Orders two different keys whose sort values are equal by their identity hash codes. It
     * returns 0 only for the same object, so equal-valued items are not collapsed in the TreeMap.
     */
    private int tieOrder(Object a, Object b)
    {
    	if (a == b) return 0;
    	int ha = System.identityHashCode(a);
    	int hb = System.identityHashCode(b);
    	return ha > hb ? 1 : -1;
    }
    
    /**
     * Smaller sort values come first. For example, distances 800 and 300 are ordered 300 then 800.
     */
    class AscComparator implements Comparator{
    	Map map; 
	    public AscComparator(Map map){ 
	    	this.map = map; 
	    }
		public int compare(Object a, Object b) {
			// Each key's value is converted through AppUtils.toFloat before comparing.
			Float astr = toFloat(map.get(a));
			Float bstr = toFloat(map.get(b));
			int result = 0;
	    	if(astr > bstr){
	    		result = 1;
	    	}else if(astr.floatValue() == bstr.floatValue()){
	    		result = tieOrder(a, b);
	    	}else{
	    		result = -1;
	    	}
	    	return result;
		} 
    }
    
    /**
     * Reverse of AscComparator: a larger value returns -1, so it sorts first.
     */
    class DescComparator implements Comparator{
    	Map map; 
    public DescComparator(Map map){ 
    	this.map = map; 
    }
	public int compare(Object a, Object b) {
		Float astr = toFloat(map.get(a));
		Float bstr = toFloat(map.get(b));
		int result = 0;
    	if(astr < bstr){
    		result = 1;
    	}else if(astr.floatValue() == bstr.floatValue()){
    		result = tieOrder(a, b);
    	}else{
    		result = -1;
    	}
    	return result;
	} 
    }
    
    /**
     * Reads a stored preference string and falls back to defvalue when none is set.
     */
    public String getSetting(String settingName, String defvalue) {
        return AppUtils.getInstance().getPrefString(settingName, defvalue);
    }

    /**
     * 添加电影描述节点
     * @param json JSON字符串
     * @param finalList List
     */
    public List addMovieDescriptions(String json, List finalList) {
    	List movieDescs = new ArrayList();
        Map item = new HashMap();
        List fields = new ArrayList();
        fields.add("description");
        movieDescs = JsonUtil.getInstance().getList(json, "movieInfoList", fields);
        Iterator it = movieDescs.iterator();
        while (it.hasNext()) {
        	current = (Map) it.next();
        	if (null == current) continue;

            item = new HashMap();
            item.put("description", current.get("description"));
            finalList.add(item);
            
        }
        return finalList;
    }
    /**
     * 添加电影院节点
     * @param json JSON字符串
     * @param finalList List
     */
    public List addCinemas(String json, List finalList, String img) {
        List cinemas = new ArrayList();
        List emptyPricesList = new ArrayList();
        Map item = new HashMap();
        HashMap compareMap = new HashMap();
        List fields = new ArrayList();
        fields.add("address"); fields.add("name"); fields.add("telno"); fields.add("opertime");
		fields.add("operprice"); fields.add("traffic"); fields.add("opentime"); fields.add("promote");
		fields.add("bxpos"); fields.add("bypos");
        // The user's position is read from preferences once per call, not once per cinema.
        Double gxpos = AppUtils.getInstance().toDouble((Object) AppUtils.getInstance().getPrefString("gxpos", ""));
        Double gypos = AppUtils.getInstance().toDouble((Object) AppUtils.getInstance().getPrefString("gypos", ""));
        cinemas = JsonUtil.getInstance().getList(json, "cinemaList", fields);
        Iterator it = cinemas.iterator();
        while (it.hasNext()) {
        	current = (Map) it.next();
        	if (null == current) continue;

            item = new HashMap();
            // A cinema with an empty name is skipped entirely.
            if (asString(current.get("name")).equals("")) {} else {
	            item.put("address", current.get("address"));
	            item.put("name", current.get("name"));
	            item.put("telno", current.get("telno"));
	            item.put("opertime", current.get("opertime"));
	            item.put("operprice", current.get("operprice"));
	            item.put("traffic", current.get("traffic"));
	            
	            item.put("opentime", current.get("opentime"));
	            item.put("promote", current.get("promote"));
	            
	            item.put("bxpos", current.get("bxpos"));
	            item.put("bypos", current.get("bypos"));
	            item.put("largeimg",img);
	            Double s1 = AppUtils.getInstance().toDouble(current.get("bxpos"));
	            Double s2 = AppUtils.getInstance().toDouble(current.get("bypos"));
	            // Distance in meters from the stored position to the cinema's bxpos and bypos. It
	            // is also stored under miles.
	            long m = AppUtils.getInstance().distanceMeters(gxpos,gypos,s1,s2);
	            
	            item.put("miles", m);
	            long price = 0;
	            // Price is the first run of 1 to 9 digits in operprice. For example, "45元起" gives
	            // 45 and text with no digits gives 0.
	            String[] strings = AppUtils.getInstance().findAllMatches(current.get("operprice"), "\\d{1,9}");
	            
	            if(strings.length > 0){
	            	price = AppUtils.getInstance().toLong((Object) strings[0]);
	            }
	            
	            if (getSetting("cinemaSortDefValue", "0").equals("0")) {
	            	if(m == 0)
	            		emptyPricesList.add(item);
	            	else
	            		compareMap.put(item, toFloat(m));
	            }
	            else
	            {
	            	if (getSetting("cinemaSortDefValue", "0").equals("1")) {
	            		if(price == 0)
	            			emptyPricesList.add(item);
	            		else
	            			compareMap.put(item, toFloat(price));
	            	}
	            	else
	        		{
	                    // With any other sort setting the cinema is skipped, so the result is
	                    // empty apart from what finalList already held.
	                    continue;
	        		}
	            }
            }
        }
        
        // Ascending, so the nearest or cheapest cinema comes first.
        TreeMap sortedCompareMap = sortMap(compareMap,"ASC");
        /**排序**/
        Iterator itr = sortedCompareMap.entrySet().iterator();
        while(itr.hasNext()){
        	Map.Entry entry = (Map.Entry) itr.next();
        	finalList.add((Map) entry.getKey());
        }
        
        // The zero-distance or zero-price items follow all sorted items.
        finalList.addAll(emptyPricesList);
        
        return finalList;
    }
    /**
     * 添加电影评论节点
     * @param json JSON字符串
     * @param finalList List
     */
    public List addMovieComments(String json, List finalList) {
        List mComments = new ArrayList();
        Map item = new HashMap();
        List fields = new ArrayList();
        fields.add("comment"); fields.add("imglink"); fields.add("date"); fields.add("star");
        mComments = JsonUtil.getInstance().getList(json, "movieCommList", fields);
        Iterator it = mComments.iterator();
        while (it.hasNext()) {
        	current = (Map) it.next();
        	if (null == current) continue;

            item = new HashMap();
            item.put("description", current.get("comment"));
            item.put("imglink", current.get("imglink"));
            item.put("rank", current.get("star"));
            item.put("time", current.get("date"));
            finalList.add(item);
            
        }
        return finalList;
    }
    /**
     * 获取相关推荐 节点
     * @param json JSON字符串
     * @param finalList List
     */
    public List addRelatedItems(String json, List finalList) {
        Map item = new HashMap();

        // relcnt says how many numbered pairs exist. For relcnt 3, the keys relimg1 to relimg3 and
        // reltitle1 to reltitle3 are read. A count of 0 or less adds nothing.
        int intCnt = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(json, "relcnt"));
        for (int lop = 1; lop <= intCnt; lop++) {
            item = new HashMap();
            item.put("imglink", AppUtils.getInstance().toText((Object) JsonUtil.getInstance().getValue(json, "relimg"+lop)));
            item.put("description", AppUtils.getInstance().toText((Object) JsonUtil.getInstance().getValue(json, "reltitle"+lop)));
            finalList.add(item);
        }

        return finalList;
    }
    /**
     * 添加团购列表节点
     * @param json JSON字符串
     * @param finalList List
     */
    public List addGroupBuys(String json, List finalList) {
        List groupBuys = new ArrayList();
        Map item = new HashMap();
        List fields = new ArrayList();
        fields.add("id"); fields.add("title"); fields.add("city"); fields.add("summary");
        fields.add("content"); fields.add("wishers"); fields.add("participants"); fields.add("gxpos");
        fields.add("gypos"); fields.add("bxpos"); fields.add("bypos"); fields.add("starttime");
        fields.add("endtime"); fields.add("album"); fields.add("albumpaper"); fields.add("address");
        fields.add("type"); fields.add("bzzone"); fields.add("typename");
        fields.add("name"); fields.add("smallimg"); fields.add("endtimelong"); fields.add("relids");fields.add("price");
        groupBuys = JsonUtil.getInstance().getList(json, "tuanList", fields);
        Iterator it = groupBuys.iterator();
        while (it.hasNext()) {
        	current = (Map) it.next();
        	if (null == current) continue;
        	
            item = new HashMap();
            item.put("id", current.get("id"));
            item.put("title", current.get("title"));
            item.put("city", current.get("city"));
            item.put("summary", current.get("summary"));
            item.put("content", current.get("content"));
            item.put("wishers", current.get("wishers"));
            item.put("participants", current.get("participants"));
            item.put("gxpos", current.get("gxpos"));
            item.put("gypos", current.get("gypos"));
            item.put("bxpos", current.get("bxpos"));
            item.put("bypos", current.get("bypos"));
            item.put("starttime", current.get("starttime"));
            item.put("endtime", current.get("endtime"));
            item.put("album", current.get("album"));
            item.put("albumpaper", current.get("albumpaper"));
            item.put("address", current.get("address"));
            item.put("type", current.get("type"));
            item.put("bzzone", current.get("bzzone"));
            item.put("typename", current.get("typename"));
            item.put("name", current.get("name"));
            item.put("smallimg", current.get("smallimg"));
            item.put("endtimelong", current.get("endtimelong"));
            item.put("relids", current.get("relids"));
            item.put("price", current.get("price"));
            finalList.add(item);
            
        }
        return finalList;
    }


    /**
     * 添加演出节点
     * @param json JSON字符串
     * @param finalList List
     */
    public List addPerformances(String json, List finalList) {
        List pers = new ArrayList();
        Map item = new HashMap();
        StringBuffer sb = new StringBuffer("");
        List fields = new ArrayList();
        fields.add("perName"); fields.add("perCity"); fields.add("enddate"); fields.add("perimg");
		fields.add("fromdate"); fields.add("changguan"); fields.add("price");
		fields.add("perid"); fields.add("fromlink"); fields.add("desc");
        pers = JsonUtil.getInstance().getList(json, "perList", fields);
        Iterator it = pers.iterator();
        while (it.hasNext()) {
        	current = (Map) it.next();
        	if (null == current) continue;
        	
            item = new HashMap();
            if (asString(current.get("perimg")).equals("")) {} else {
	            // sb is shared by the image URL and the date text, so it is cleared before each
	            // use.
	            sb.delete(0, sb.length());
            	item.put("perimg", sb.append("http://image.example/perimg/").append(current.get("perimg")).toString());
	            item.put("perName", current.get("perName"));
	            item.put("price", current.get("price"));
	            item.put("perCity", current.get("perCity"));
	            item.put("fromlink", current.get("fromlink"));
	            item.put("desc", current.get("desc"));
	            
	            sb.delete(0, sb.length());
	            // When both dates are equal only fromdate is shown. Otherwise the result is
	            // written as "fromdate至enddate", for example "2.1至2.5".
	            if(current.get("fromdate").equals(current.get("enddate"))){
	            	//同一天
	            	item.put("perdate",sb.append(current.get("fromdate")).toString());
	            }else{
	            	sb.append(current.get("fromdate")).append("至").append(current.get("enddate"));
	            	item.put("perdate",sb.toString());
	            }
	            item.put("changguan", current.get("changguan"));
	            item.put("perid", current.get("perid"));
	            finalList.add(item);
	            
            }
        }
        return finalList;
    }



    //转为字符串
    public String asString(Object o){
    	return AppUtils.getInstance().toText(o);
    }

}
