/*
 * Builds the lists shown for train queries: the stops of one train, and train rows with prices and
 * remaining tickets. addTrains parses trainList and, on a first request, calls loadTickets to fill
 * the caller's ticketMapList, keyed by line number. findTicketInfo later formats ticket counts
 * from that map. A train number's first letter decides between the high-speed fields and labels
 * and the ordinary ones. The current field holds the entry being read and is set to null when a
 * method finishes.
 */
package com.garvario.service;

import com.garvario.model2.ActivityInfo;
import com.garvario.util.GarvarioApp;
import com.garvario.util.AppUtils;
import com.garvario.util.JsonUtil;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 车票
 */
public class TrainQuery {

	private static TrainQuery instance = null;
	/*
	 * 读取JSON数据，然后解析,再转化为MAP */
	private String       serviceName = "LifeService";
	/**
	 * Holds the trainList or ticketList entry being processed. It is reset to null at the end of
	 * each method that uses it.
	 */
	private Map          current= new HashMap();

	/**
	 * Creates the instance on first call and returns it afterwards.
	 */
	public static TrainQuery getInstance() {
		if (instance == null) {
			instance = new TrainQuery();
		}
		return instance;
	}

	/**
	 * JSON字符串转换为MAP对象，单条处理
	 */
	public List addTrainStations(String json, List finalList) {
		List stations = new ArrayList();
        Map item = new HashMap();
        StringBuffer sb = new StringBuffer("");
	    
        List fields = new ArrayList();
        fields.add("stationname"); fields.add("arrivetime"); fields.add("drivetime"); fields.add("stoptime");
        fields.add("runmiles");
        stations = JsonUtil.getInstance().getList(json, "trainList", fields);


        int lop = 0;
        for (lop = 0; lop < stations.size(); lop++) {
        	current = (Map) stations.get(lop);
        	
            item = new HashMap();
            sb.delete(0, sb.length());
            // seq is the position in trainList plus one, so the first stop is 1.
            item.put("seq", (lop+1));
            
            sb.delete(0, sb.length());
            sb.append(current.get("stationname"));
            item.put("stationname", sb.toString());

            sb.delete(0, sb.length());
            sb.append(current.get("arrivetime"));
            item.put("arrivetime", chooseOrDefault(sb.toString(), "始发站", "-"));
            
            sb.delete(0, sb.length());
            sb.append(current.get("drivetime"));
            item.put("drivetime", chooseOrDefault(sb.toString(), "站点站", "-"));
            
            sb.delete(0, sb.length());
            sb.append(current.get("stoptime"));
            item.put("stoptime", sb.toString());
            
            sb.delete(0, sb.length());
            sb.append(current.get("runmiles"));
            item.put("runmiles", sb.toString()+"公里");

            finalList.add(item);
        }
        current = null;
        return finalList;
    }

    
    /**
     * value 等于 limited 时返回 defSet，否则返回 value
     */
    private String chooseOrDefault(String value,String limited,String defSet) {
    	return value.equals(limited)?defSet:value;
    }

    /**
     * 添加 列车节点
     * @param json JSON字符串
     * @param finalList List
     */
    public List addTrains(String json, List finalList, HashMap ticketMapList, String trainCheck) {
        List trains = new ArrayList();
        Map item = new HashMap();
        StringBuffer sb = new StringBuffer("");

        List fields = new ArrayList();
        fields.add("starttime"); fields.add("arrivetime"); fields.add("totaltime");
        fields.add("fromstation"); fields.add("tostation"); fields.add("fromstationflag"); fields.add("tostationflag");
        fields.add("trainno"); fields.add("totalmiles"); fields.add("firstclassseat");
        fields.add("hardsleep_med"); fields.add("hardseat"); fields.add("secondclassseat");
        trains = JsonUtil.getInstance().getList(json, "trainList", fields);
        if((finalList.size()<=0||finalList==null)&&(trainCheck.equals(""))){
        	loadTickets(json,ticketMapList);
        }
        
        Iterator it = trains.iterator();
        while (it.hasNext()) {
        	current = (Map) it.next();
        	item = new HashMap();
            sb.delete(0, sb.length());
            sb.append(current.get("trainno"));
            item.put("trainno", sb.toString());

            sb.delete(0, sb.length());
            // The title is the type name in brackets followed by the total time, for example
            // "(高速动车)  4:48".
            sb.append("(" + getTrainTypeName(current.get("trainno")) + ")");
            sb.append("  " + current.get("totaltime"));
            item.put("title", sb.toString());

            
            sb.delete(0, sb.length());
            sb.append(current.get("starttime"));
            item.put("starttime", sb.toString());
            
            sb.delete(0, sb.length());
            sb.append(current.get("arrivetime"));
            item.put("arrivetime", sb.toString());

            
            sb.delete(0, sb.length());
            sb.append(current.get("fromstation"));
            item.put("fromstation", sb.toString());

            sb.delete(0, sb.length());
            sb.append(current.get("tostation"));
            item.put("tostation", sb.toString());
            
            item.put("fromstationflag", getTrainIconRes(current.get("fromstationflag")));
            
            item.put("tostationflag", getTrainIconRes(current.get("tostationflag")));

            
            sb.delete(0, sb.length());
            // High-speed trains (D, G, C) show first-class seat price, others the middle
            // hard-sleeper price. A "0" price is shown as "-", and any other value gets a "￥"
            // prefix.
            sb.append(selectByTrainType(current.get("trainno"), current.get("firstclassseat"), current.get("hardsleep_med")));
            item.put("price2", (sb.toString().equals("0") ? "-" : "￥"+sb.toString()));
            
            sb.delete(0, sb.length());
            // The labels are chosen by the same test, so seat2 matches price2 and seat1 matches
            // price1.
            sb.append(selectLabelByType(current.get("trainno"), "一等软座：", "硬卧中："));
            item.put("seat2", sb.toString());
            
            sb.delete(0, sb.length());
            sb.append(selectLabelByType(current.get("trainno"), "二等软座：", "硬座："));
            item.put("seat1", sb.toString());

            sb.delete(0, sb.length());
            sb.append(selectByTrainType(current.get("trainno"), current.get("secondclassseat"), current.get("hardseat")));
            item.put("price1", (sb.toString().equals("0") ? "-" : "￥"+sb.toString()));

            
			String[] ticket = findTicketInfo(ticketMapList, asString(current.get("trainno")));
			sb.delete(0, sb.length());
			item.put("ticket1", ticket[0]);


			// When the "Y" preference equals "Y", trains with no remaining-ticket data are left
			// out of the list.
			if(AppUtils.getInstance().getPrefString("Y", "").equals("Y")&&"暂无余票信息".equals(ticket[0])){

			}else{
				finalList.add(item);
			}

        }
        current = null;
        return finalList;
    }
    /**
     * Finds the ticket entry for the first "/"-separated part of the train number that is in the
     * map. It formats non-zero counts as "label：n张". High-speed trains show first and second
     * class, and others show hard seat, hard sleeper and soft sleeper. When nothing is found, or
     * all counts are "0", it gives "暂无余票信息".
     */
    private String[] findTicketInfo(HashMap ticketMapList,String train) {
    	String[] ticket = new String[1];
    	StringBuffer sb = new StringBuffer("");
    	ActivityInfo infoTickets = null;
        String[] results = train.split("/");
        for (int i = 0; i < results.length; i++) {
            if (ticketMapList.get(results[i])!=null) {
            	infoTickets = (ActivityInfo)ticketMapList.get(results[i]);
            	break;
            }
        }
        if(infoTickets==null){
        	ticket[0] = "暂无余票信息";
        }else{
        	
            sb.delete(0, sb.length());
	        // The type is taken from the whole string, so "G1/G2" is treated as high-speed.
	        if (isHighSpeedType(getTrainPrefix(train))) {
	        	if(!"0".equals(asString(infoTickets.getTime()))){
	        		sb.append("一等座：").append(infoTickets.getTime()).append("张   ");
	        	}
	        	if(!"0".equals(asString(infoTickets.getLocation()))){
	        		sb.append("二等座：").append(infoTickets.getLocation()).append("张   ");
	        	}
	        }else{
	        	if(!"0".equals(asString(infoTickets.getName()))){
	        		sb.append("硬座：").append(infoTickets.getName()).append("张   ");
	        	}
	        	if(!"0".equals(asString(infoTickets.getContent()))){
	        		sb.append("硬卧：").append(infoTickets.getContent()).append("张   ");
	        	}
	        	if(!"0".equals(asString(infoTickets.getImage()))){
	        		sb.append("软卧：").append(infoTickets.getImage()).append("张   ");
	        	}
	        }
	        ticket[0] = sb.toString().equals("")?"暂无余票信息":sb.toString();
        }
        return ticket;
        
    }
    
    /**
     * 获取余票信息
     * @param json
     * @param ticketMapList
     */
    public void loadTickets(String json,HashMap ticketMapList) {
		List tickets = new ArrayList();
        List fields = new ArrayList();
        fields.add("hardseat"); fields.add("hardsleep"); fields.add("lineno"); fields.add("secondseat");
        fields.add("softsleep"); fields.add("firstseat");
        tickets = JsonUtil.getInstance().getList(json, "ticketList", fields);
        Iterator it = tickets.iterator();

        while (it.hasNext()) {
        	current = (Map) it.next();
        	ActivityInfo info = new ActivityInfo();
			info.setTime(asString(current.get("firstseat")));
			info.setLocation(asString(current.get("secondseat")));
			info.setName(asString(current.get("hardseat")));
			info.setContent(asString(current.get("hardsleep")));
			info.setImage(asString(current.get("softsleep")));
			info.setTag(asString(current.get("lineno")));
			info.setDate("");
			ticketMapList.put(asString(current.get("lineno")), info);
    	}
        current = null;
    }


    /**
     * 获取车次首字母
     * @param trainno
     */
    private String getTrainPrefix(Object trainno) {
        // Returns the first character only when the text is at least two characters long. For
        // example, "G101" gives "G", while "G" or "" gives "".
        return asString(trainno).substring(0, (asString(trainno).length() <= 1 ? 0 : 1));
    }

    /**
     * 获取列车类型(名称)
     * @param trainno
     */
    private String getTrainTypeName(Object trainno) {
    	// Maps G, D, T and C to their type names and any other prefix, including "", to "其它".
    	String prefix = getTrainPrefix(trainno);
    	String rstStr = "";
        if (prefix.equals("G")) //高速动车
            rstStr = "高速动车";
        else if (prefix.equals("D")) //动车组
            rstStr = "动车组";
        else if (prefix.equals("T")) //特快空调
            rstStr = "特快空调";
        else if (prefix.equals("C")) //城际高速
            rstStr = "城际高速";
        else
            rstStr = "其它";
        return rstStr;
    }

    /**
     * 按当前车次是否为高速动车选择取值
     */
    private String selectByTrainType(Object trainSerial, Object trueObj, Object falseObj){
    	String rstStr = "";
        if (isHighSpeedType(getTrainPrefix(trainSerial)))
            rstStr = asString(trueObj);
        else
            rstStr = asString(falseObj);
        return rstStr;
    }
    
    /**
     * 按当前车次是否为高速动车选择标签
     */
    private String selectLabelByType(Object trainSerial, String trueS, String falseS){
    	String rstStr = "";
        if (isHighSpeedType(getTrainPrefix(trainSerial)))
            rstStr = trueS;
        else
            rstStr = falseS;
        return rstStr;
    }

    /**
     * 运行类型
     * @param preTrain
     */
    private boolean isHighSpeedType(String preTrain){
    	// Only D, G and C count as high-speed. T is treated as ordinary.
    	boolean rstFlag = false;
        if (preTrain.equals("D") || preTrain.equals("G") || preTrain.equals("C"))
            rstFlag = true;
        return rstFlag;
    }

    /**
     * "S" gives the start-station drawable, "Z" the end-station one, and anything else 0.
     */
    private int getTrainIconRes(Object belong){
    	int rstIdx = 0;
        if (asString(belong).equals("S"))
            rstIdx = R.drawable.railway_begin;
        else if (asString(belong).equals("Z"))
            rstIdx = R.drawable.railway_end;
        return rstIdx;
    }

    public String[] getTrainSorts() {
        // Reads the train_sort string array from the application's resources.
        return GarvarioApp.instance.getApplicationContext().getResources().getStringArray(R.array.train_sort);
    }

    
    //转为字符串
    public String asString(Object o){
    	return AppUtils.getInstance().toText(o);
    }

}
