/*
 * Interprets JSON response strings about a user's account: ticket orders, hotel orders, weather
 * forecasts, friends, contacts, profile summaries, events and comments. It also gives yes/no
 * answers based on a list's size or on an updstatus flag. List methods pass field names and a key,
 * mostly list, to JsonUtil.getList, and turn each returned entry into a HashMap or a UserInfo
 * appended to the caller-supplied list, which they return. Some values are formatted along the
 * way: amounts get currency text, hotel dates are joined and event positions are split.
 * getOrderList, getHotelOrders, getWeatherForecasts, getUids and getFriendList overwrite the
 * singleton's currentItem field, while the last four methods work on local variables.
 */
package com.garvario.service;

import com.garvario.model.UserInfo;
import com.garvario.util.AppUtils;
import com.garvario.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDataService {

	/**
	 * Created by getInstance on its first call; later calls return the same object.
	 */
	private static UserDataService instance = null;

	private String serviceName = "LoginService";

	/**
	 * Reassigned to each entry by the loops that do not declare their own local, so it holds the
	 * last entry read by one of them.
	 */
	private Map currentItem = new HashMap();

	public static UserDataService getInstance() {
		if (instance == null) {
			instance = new UserDataService();
		}

		return instance;
	}

	/**
	 * True when getList returns one or more entries for the key list; an empty field list is
	 * passed as the third argument.
	 */
	public boolean hasOrders(String methodName, String data) {
		boolean result = false;
		List list = new ArrayList();
		list = JsonUtil.getInstance().getList(data, "list", list);
		result = list.size() > 0;
		return result;
	}
	/**
	 * Same test as hasOrders, since size != 0 and size > 0 agree for a list size, which is never
	 * negative.
	 */
	public boolean hasEntries(String methodName, String data) {
		boolean result = false;
		List list = new ArrayList();
		list = JsonUtil.getInstance().getList(data, "list", list);
		result = list.size() != 0;
		return result;
	}

	/**
	 * updstatus is read with getValue, converted by AppUtils.toInt and unboxed; only the value 1
	 * gives true, so 0, 2 or any other number gives false.
	 */
	public boolean isUpdatedIn(String methodName, String data) {
		int status = AppUtils.getInstance()
				.toInt((Object) JsonUtil.getInstance().getValue(data, "updstatus")).intValue();
		return status == 1;
	}

	/**
	 * Same updstatus check as isUpdatedIn, without the methodName argument.
	 */
	public boolean isUpdated(String data) {
		int status = AppUtils.getInstance()
				.toInt((Object) JsonUtil.getInstance().getValue(data, "updstatus")).intValue();
		return status == 1;
	}

	/**
	 * Reads the single value orderdesc as text rather than walking a list.
	 */
	public String getOrderDesc(String methodName, String data) {
		String result = AppUtils.getInstance().toText(
				(Object) JsonUtil.getInstance().getValue(data, "orderdesc"));
		return result;
	}

	/**
	 * Thirteen order fields are copied per entry; amount is the only one rewritten.
	 */
	public List getOrderList(String data, List list) {
		List properties = new ArrayList();
		Map map = new HashMap();
		properties.add("destname");
		properties.add("ticketname");
		properties.add("amount");
		properties.add("bookmobile");
		properties.add("bookname");
		properties.add("mobid");
		properties.add("orderid");
		properties.add("orderstsdesc");
		properties.add("ticketnum");
		properties.add("traveldate");
		properties.add("travelmobile");
		properties.add("travelname");
		properties.add("ordersts");

		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (int i = 0; i < properties.size(); i++) {
			currentItem = (Map) properties.get(i);

			if (currentItem == null)
				continue;
			map = new HashMap();
			map.put("destname", currentItem.get("destname"));
			map.put("ticketname", currentItem.get("ticketname"));

			// String concatenation appends a space and 元, so an amount of 25 is stored as the
			// String 25 元, not as a number.
			map.put("amount", currentItem.get("amount") + " 元");

			map.put("bookmobile", currentItem.get("bookmobile"));
			map.put("bookname", currentItem.get("bookname"));
			map.put("mobid", currentItem.get("mobid"));
			map.put("orderid", currentItem.get("orderid"));
			map.put("orderstsdesc", currentItem.get("orderstsdesc"));
			map.put("ticketnum", currentItem.get("ticketnum"));
			map.put("traveldate", currentItem.get("traveldate"));
			map.put("travelmobile", currentItem.get("travelmobile"));
			map.put("travelname", currentItem.get("travelname"));
			map.put("ordersts", currentItem.get("ordersts"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Hotel orders from the key list. Besides the copied fields, each map gets an amount with a
	 * currency sign and a derived hodate for the stay.
	 */
	public List getHotelOrders(String data, List list) {

		List properties = new ArrayList();
		Map map = new HashMap();

		properties = new ArrayList();
		// A single buffer is reused for every entry's hodate, so it has to be emptied at the start
		// of each iteration.
		StringBuffer sb = new StringBuffer("");

		properties.add("mobid");
		properties.add("orderid");
		properties.add("hotelid");
		properties.add("hotelname");
		properties.add("roomname");
		properties.add("amount");
		properties.add("comedate");
		properties.add("leavedate");
		properties.add("statusdesc");
		properties.add("hkey");
		properties.add("comez");
		properties.add("comew");
		properties.add("guestname");
		properties.add("guestmobile");
		properties.add("contactmobile");
		properties.add("contactname");
		properties.add("status");
		properties.add("domain");
		properties.add("statusdesc");
		properties.add("roomnum");

		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (int i = 0; i < properties.size(); i++) {
			currentItem = (Map) properties.get(i);

			if (currentItem == null)
				continue;
			map = new HashMap();
			// Clears text left by the previous entry; without this, each hodate would also contain
			// every earlier stay.
			sb.delete(0, sb.length());
			
			map.put("mobid", currentItem.get("mobid"));
			map.put("orderid", currentItem.get("orderid"));
			map.put("hotelid", currentItem.get("hotelid"));
			
			map.put("hotelname", currentItem.get("hotelname"));
			map.put("roomname", currentItem.get("roomname"));
			map.put("amount", "\uffe5"+currentItem.get("amount"));
			map.put("roomname", currentItem.get("roomname"));
			map.put("statusdesc", currentItem.get("statusdesc"));
			map.put("hkey", currentItem.get("hkey"));
			
			map.put("comez", currentItem.get("comez"));
			map.put("comew", currentItem.get("comew"));
			map.put("guestname", currentItem.get("guestname"));
			map.put("guestmobile", currentItem.get("guestmobile"));
			map.put("contactmobile", currentItem.get("contactmobile"));
			
			map.put("contactname", currentItem.get("contactname"));
			map.put("status", currentItem.get("status"));
			map.put("comedate", currentItem.get("comedate"));
			map.put("leavedate", currentItem.get("leavedate"));
			map.put("domain", currentItem.get("domain"));
			
			map.put("statusdesc", currentItem.get("statusdesc"));
			map.put("roomnum", currentItem.get("roomnum"));
			// hodate joins arrival and departure with 至, so comedate A and leavedate B give A至B.
			// toString copies the buffer's text, so clearing the buffer on the next entry leaves
			// this stored value unchanged.
			map.put("hodate", sb.append(currentItem.get("comedate")).append("至").append(currentItem.get("leavedate")).toString());
			
			list.add(map);
		}
		return list;
	}

	/**
	 * Eleven distinct forecast fields are copied unchanged from the entries under the key list.
	 */
	public List getWeatherForecasts(String data, List list) {
		List properties = new ArrayList();
		Map map = new HashMap();

		properties.add("date");
		properties.add("datedesc");
		properties.add("temp");
		properties.add("tempdesc");
		properties.add("tempimg");
		properties.add("kqzs");
		properties.add("aqi");
		properties.add("aqi");
		properties.add("currsd");
		properties.add("currtemp");
		properties.add("currwd");
		properties.add("currws");

		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (int i = 0; i < properties.size(); i++) {
			currentItem = (Map) properties.get(i);
			if (currentItem == null)
				continue;
			map = new HashMap();
			map.put("date", currentItem.get("date"));
			map.put("datedesc", currentItem.get("datedesc"));
			map.put("temp", currentItem.get("temp"));
			map.put("tempdesc", currentItem.get("tempdesc"));
			map.put("tempimg", currentItem.get("tempimg"));
			map.put("kqzs", currentItem.get("kqzs"));
			map.put("aqi", currentItem.get("aqi"));

			map.put("currsd", currentItem.get("currsd"));
			map.put("currtemp", currentItem.get("currtemp"));
			map.put("currwd", currentItem.get("currwd"));
			map.put("currws", currentItem.get("currws"));
			list.add(map);
		}

		return list;
	}

	/**
	 * Unlike the other list methods, the key comes from methodName, and the list receives plain
	 * uid strings made by toText rather than maps.
	 */
	public List getUids(String data, List list, String methodName) {
		List properties = new ArrayList();
		properties.add("uid");

		properties = JsonUtil.getInstance().getList(data, methodName, properties);
		for (int i = 0; i < properties.size(); i++) {
			currentItem = (Map) properties.get(i);
			if (currentItem == null)
				continue;
			list.add(AppUtils.getInstance().toText(currentItem.get("uid")));
		}

		return list;
	}

	/**
	 * 我的好友
	 */
	public List getFriendList(String data, List list) {
		// Each non-null entry becomes a UserInfo: uid as the user ID, nickname as the name, pic as
		// the image URL, and fuid stored as the remark.
		List properties = new ArrayList();
		properties.add("uid");
		properties.add("nickname");
		properties.add("pic");
		properties.add("fuid");

		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (int i = 0; i < properties.size(); i++) {
			currentItem = (Map) properties.get(i);
			if (currentItem == null)
				continue;
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(AppUtils.getInstance().toText(
					currentItem.get("uid")));
			userInfo.setName(AppUtils.getInstance().toText(
					currentItem.get("nickname")));
			userInfo.setProfileImageUrl(AppUtils.getInstance().toText(
					currentItem.get("pic")));
			userInfo.setRemark(AppUtils.getInstance().toText(
					currentItem.get("fuid")));
			list.add(userInfo);
		}
		return list;
	}

	/**
	 * 我的联系人
	 */
	public List getContacts(String data, List list) {
		// Contacts become UserInfo objects with mobid as the user ID and the remark set to the
		// empty string.
		List properties = new ArrayList();
		properties.add("name");
		properties.add("pic");
		properties.add("mobid");

		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (int i = 0; i < properties.size(); i++) {
			Map item = (Map) properties.get(i);
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(AppUtils.getInstance().toText(item.get("mobid")));
			userInfo.setName(AppUtils.getInstance().toText(item.get("name")));
			userInfo.setProfileImageUrl(AppUtils.getInstance().toText(
					item.get("pic")));
			userInfo.setRemark("");
			list.add(userInfo);
		}
		return list;

	}

	/**
	 * summary of profile
	 */
	public List getProfileSummaries(String data, List list) {
		// Six profile fields are copied per entry; the local currentItem declared in the loop
		// shadows the field, so this method leaves the field unchanged.
		List properties = new ArrayList();
		properties.add("bgimg");
		properties.add("name");
		properties.add("lpic");
		properties.add("newpathcnt");
		properties.add("newreqcnt");
		properties.add("newreplycnt");

		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (int i = 0; i < properties.size(); i++) {
			Map currentItem = (Map) properties.get(i);
			if (currentItem == null)
				continue;
			Map map = new HashMap();
			map.put("bgimg", currentItem.get("bgimg"));
			map.put("name", currentItem.get("name"));
			map.put("lpic", currentItem.get("lpic"));
			map.put("newpathcnt", currentItem.get("newpathcnt"));
			map.put("newreqcnt", currentItem.get("newreqcnt"));
			map.put("newreplycnt", currentItem.get("newreplycnt"));
			list.add(map);
		}
		return list;
	}

	/**
	 * event list; eventpos is split into xpos and ypos
	 */
	public List getEventList(String data, List list) {
		// Copies the event fields, three comment slots and the reply fields; eventpos itself is
		// not copied, and only its parts are stored.
		List properties = new ArrayList();

		properties.add("pathid");
		properties.add("eventtime");
		properties.add("nickname");

		properties.add("bgimg");
		properties.add("pic");
		properties.add("lpic");
		properties.add("eventdesc");
		properties.add("eventrate");

		properties.add("eventtype");
		properties.add("eventtitle");
		properties.add("eventpara");
		properties.add("eventtimelong");
		properties.add("eventtime");

		properties.add("eventsimg");
		properties.add("eventmimg");
		properties.add("eventoimg");
		properties.add("eventid");
		properties.add("uid");

		properties.add("eventaddr");
		properties.add("eventpos");
		properties.add("firpic");
		properties.add("fircomm");
		properties.add("fircommtimelong");

		properties.add("secpic");
		properties.add("seccomm");
		properties.add("seccommtimelong");
		properties.add("thirdpic");
		properties.add("thirdcomm");

		properties.add("thirdcommtimelong");
		properties.add("replycomm");
		properties.add("replycommtimelong");
		properties.add("replycommtime");
		properties.add("replypic");
		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (int i = 0; i < properties.size(); i++) {
			Map currentItem = (Map) properties.get(i);
			if (currentItem == null)
				continue;
			Map map = new HashMap();
			map.put("pathid", currentItem.get("pathid"));
			map.put("eventtime", currentItem.get("eventtime"));
			map.put("nickname", currentItem.get("nickname"));
			map.put("bgimg", currentItem.get("bgimg"));
			map.put("pic", currentItem.get("pic"));
			map.put("lpic", currentItem.get("lpic"));
			map.put("eventdesc", currentItem.get("eventdesc"));
			map.put("eventrate", currentItem.get("eventrate"));
			map.put("eventtype", currentItem.get("eventtype"));
			map.put("eventtitle", currentItem.get("eventtitle"));
			map.put("eventpara", currentItem.get("eventpara"));
			map.put("eventtimelong", currentItem.get("eventtimelong"));
			map.put("eventsimg", currentItem.get("eventsimg"));
			map.put("eventmimg", currentItem.get("eventmimg"));
			map.put("eventoimg", currentItem.get("eventoimg"));
			map.put("eventid", currentItem.get("eventid"));
			map.put("uid", currentItem.get("uid"));
			map.put("eventaddr", currentItem.get("eventaddr"));
			map.put("firpic", currentItem.get("firpic"));
			map.put("fircomm", currentItem.get("fircomm"));
			map.put("fircommtimelong", currentItem.get("fircommtimelong"));
			map.put("secpic", currentItem.get("secpic"));
			map.put("seccomm", currentItem.get("seccomm"));
			map.put("seccommtimelong", currentItem.get("seccommtimelong"));
			map.put("thirdpic", currentItem.get("thirdpic"));
			map.put("thirdcomm", currentItem.get("thirdcomm"));
			map.put("thirdcommtimelong", currentItem.get("thirdcommtimelong"));
			map.put("replycomm", currentItem.get("replycomm"));
			map.put("replycommtimelong", currentItem.get("replycommtimelong"));
			map.put("replycommtime", currentItem.get("replycommtime"));
			map.put("replypic", currentItem.get("replypic"));

			List locations = AppUtils.getInstance().splitCommaToList(
					AppUtils.getInstance().toText(currentItem.get("eventpos")));

			// When splitCommaToList returns exactly two elements, the first becomes xpos and the
			// second ypos; with any other count both keys are left out of the map.
			if (locations.size() == 2) {
				map.put("xpos", locations.get(0));
				map.put("ypos", locations.get(1));
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Nine comment fields are copied unchanged per entry; like getEventList, this method uses a
	 * local currentItem instead of the field.
	 */
	public List getCommentList(String data, List list) {
		List properties = new ArrayList();
		properties.add("comm");
		properties.add("commtime");
		properties.add("commtimelong");
		properties.add("eventid");
		properties.add("fuid");
		properties.add("pic");
		properties.add("eventdesc");
		properties.add("bgimg");
		properties.add("nickname");

		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (int i = 0; i < properties.size(); i++) {
			Map currentItem = (Map) properties.get(i);
			if (currentItem == null)
				continue;
			Map map = new HashMap();
			map.put("comm", currentItem.get("comm"));
			map.put("commtime", currentItem.get("commtime"));
			map.put("commtimelong", currentItem.get("commtimelong"));
			map.put("eventid", currentItem.get("eventid"));
			map.put("fuid", currentItem.get("fuid"));
			map.put("pic", currentItem.get("pic"));
			map.put("eventdesc", currentItem.get("eventdesc"));
			map.put("bgimg", currentItem.get("bgimg"));
			map.put("nickname", currentItem.get("nickname"));
			list.add(map);
		}
		return list;
	}
}
