/*
 * Turns JSON response strings into lists of maps for group-buy listings and deal details, and into
 * a small category array. Each list method passes a list of field names and the key tuanList to
 * JsonUtil.getList, then walks the returned entries as maps and skips null ones. For each
 * remaining entry it copies the named fields into a new HashMap and appends that map to the
 * caller's list, which it also returns. The singleton's currentItem field is overwritten by every
 * loop here, so between calls it holds the last entry read.
 */
package com.garvario.service;

import com.garvario.util.AppUtils;
import com.garvario.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupBuyService {

	/**
	 * Created by getInstance on its first call; every later call returns the same object.
	 */
	private static GroupBuyService instance = null;

	private String serviceName = "LifeService";

	/**
	 * Rebound to each entry inside the loops of all three methods, so it carries no meaning
	 * outside a running loop.
	 */
	private Map currentItem = new HashMap();

	public static GroupBuyService getInstance() {
		if (instance == null) {
			instance = new GroupBuyService();
		}

		return instance;
	}

	/**
	 * Copies nine fields of each non-null entry into a fresh map; list must be non-null and
	 * mutable, and anything already in it stays ahead of the new maps.
	 */
	public List getGroupBuys(String data, List list) {
		List properties = new ArrayList();
		Map map = new HashMap();
		properties.add("shopname");
		properties.add("pricefrom");
		properties.add("priceto");
		properties.add("shopimg");
		properties.add("sold");
		properties.add("uids");
		properties.add("discount");
		properties.add("ismulti");
		properties.add("id");

		// The field-name list is handed to getList and the variable is then rebound to the
		// returned entries, so the loop below walks entries, not names.
		properties = JsonUtil.getInstance().getList(data, "tuanList", properties);
		for (Iterator i = properties.iterator(); i.hasNext();) {
			currentItem = (Map) i.next();

			if (currentItem == null)
				continue;
			map = new HashMap();
			map.put("shopname", currentItem.get("shopname"));
			map.put("pricefrom", currentItem.get("pricefrom"));
			map.put("priceto", currentItem.get("priceto"));
			map.put("shopimg", currentItem.get("shopimg"));
			map.put("sold", currentItem.get("sold"));
			map.put("uids", currentItem.get("uids"));
			map.put("discount", currentItem.get("discount"));
			map.put("ismulti", currentItem.get("ismulti"));
			map.put("id", currentItem.get("id"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Same pattern as getGroupBuys with twenty-one fields, except tips and tuandesc, which are
	 * converted with AppUtils.toText and then edited as strings.
	 */
	public List getGroupBuyDetails(String data, List list) {
		List properties = new ArrayList();
		Map map = new HashMap();
		properties.add("title");
		properties.add("dealmoburl");
		properties.add("imgname");
		properties.add("price");
		properties.add("value");
		properties.add("tips");
		properties.add("tuandesc");
		properties.add("enddate");
		properties.add("shopname");
		properties.add("ssubtype");
		properties.add("discountper");
		properties.add("uid");
		properties.add("quantitysold");
		properties.add("smallimage");
		properties.add("medimage");
		properties.add("refund");
		properties.add("reservation");
		properties.add("siteid");
		properties.add("webid");
		properties.add("sitename");
		properties.add("id");

		properties = JsonUtil.getInstance().getList(data, "tuanList", properties);
		for (Iterator i = properties.iterator(); i.hasNext();) {
			currentItem = (Map) i.next();

			if (currentItem == null)
				continue;
			map = new HashMap();
			map.put("title", currentItem.get("title"));
			map.put("dealmoburl", currentItem.get("dealmoburl"));
			map.put("shopname", currentItem.get("shopname"));
			map.put("discountper", currentItem.get("discountper"));

			map.put("imgname", currentItem.get("imgname"));
			map.put("price", currentItem.get("price"));
			map.put("quantitysold", currentItem.get("quantitysold"));
			map.put("value", currentItem.get("value"));
			map.put("ssubtype", currentItem.get("ssubtype"));
			map.put("uid", currentItem.get("uid"));
			// Removes every occurrence of the fixed text 团购详情 from the tips, not only a leading
			// one.
			map.put("tips", AppUtils.getInstance().toText(currentItem.get("tips")).replace("团购详情", ""));
			// Trimming comes first so edge carriage returns are dropped; each remaining CR then
			// becomes CR LF, so a\rb becomes a\r\nb.
			map.put("tuandesc", AppUtils.getInstance().toText(currentItem.get("tuandesc")).trim().replaceAll("\r","\r\n"));
			map.put("enddate", currentItem.get("enddate"));
			
			map.put("smallimage", currentItem.get("smallimage"));
			map.put("medimage", currentItem.get("medimage"));
			map.put("refund", currentItem.get("refund"));
			map.put("reservation", currentItem.get("reservation"));
			map.put("siteid", currentItem.get("siteid"));
			map.put("webid", currentItem.get("webid"));
			map.put("sitename", currentItem.get("sitename"));
			map.put("id", currentItem.get("id"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Builds one comma-joined string from a base label and at most one category value, then splits
	 * it on commas into the returned array.
	 */
	public String[] resolveCategories(String data, String category,
			String baseItem, String methodName) {
		List properties = new ArrayList();
		Map map = new HashMap();
		List classes = new ArrayList();
		StringBuffer sb = new StringBuffer("");
		// An empty baseItem is replaced by the fixed label 所有类别; the trailing comma separates the
		// label from the value appended next.
		sb.append("".equals(baseItem) ? "所有类别" : baseItem).append(",");
		properties.add(category);

		classes = JsonUtil.getInstance().getList(data, methodName, properties);
		for (Iterator i = classes.iterator(); i.hasNext();) {
			currentItem = (Map) i.next();

			if (currentItem == null)
				continue;
			map = new HashMap();
			String value = AppUtils.getInstance().toText(
					currentItem.get(category));
			// Only the first non-empty value is used; the break ends the scan there.
			if (!value.equals("")) {
				sb.append(value);
				break;
			}

		}
		// no list entries: fall back to the plain value of the category field
		if (classes == null || classes.size() == 0) {
			String value = AppUtils.getInstance()
					.toText((Object) JsonUtil.getInstance().getValue(data, category));
			sb.append(value);
		}

		// Example: baseItem "" and first value Food give 所有类别,Food, which splits into two
		// elements. If nothing was appended, the trailing comma leaves an empty last piece that
		// split drops, so one element remains. A value that itself contains commas adds more
		// elements.
		String categories[] = sb.toString().split(",");
		return categories;

	}
}
