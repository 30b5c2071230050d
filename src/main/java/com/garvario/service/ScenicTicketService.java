/*
 * Turns JSON response strings about scenic spots into lists of maps: tickets, image pairs, image
 * links, news items and destinations. Each method passes its field names and a key to
 * JsonUtil.getList, then walks the returned entries as maps and skips null ones. For each
 * remaining entry it copies the named fields into a new HashMap and appends it to the caller's
 * list, which is also returned. getTickets and getDestinations both read the ticketList key but
 * pick different fields, while the three other methods read the key list. Every loop overwrites
 * currentItem on the shared singleton.
 */
package com.garvario.service;

import com.garvario.util.AppUtils;
import com.garvario.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScenicTicketService {

	/**
	 * Created by getInstance on its first call; later calls return the same object.
	 */
	private static ScenicTicketService instance = null;

	private String serviceName = "DestTicketService";

	/**
	 * Rebound to each entry by every loop in this class, so its value is only meaningful during a
	 * loop.
	 */
	private Map currentItem = new HashMap();

	public static ScenicTicketService getInstance() {
		if (instance == null) {
			instance = new ScenicTicketService();
		}

		return instance;
	}

	/**
	 * Six ticket fields are copied unchanged; the caller's list must be mutable and is both filled
	 * and returned.
	 */
	public List getTickets(String data, List list) {
		List properties = new ArrayList();
		Map map = new HashMap();
		properties.add("price");
		properties.add("value");
		properties.add("sceneryid");
		properties.add("ticketid");
		properties.add("ticketname");
		properties.add("paymode");

		properties = JsonUtil.getInstance().getList(data, "ticketList", properties);
		for (Iterator i = properties.iterator(); i.hasNext();) {
			currentItem = (Map) i.next();

			if (currentItem == null)
				continue;
			map = new HashMap();
			map.put("price", currentItem.get("price"));
			map.put("value", currentItem.get("value"));
			map.put("sceneryid", currentItem.get("sceneryid"));
			map.put("ticketid", currentItem.get("ticketid"));
			map.put("ticketname", currentItem.get("ticketname"));
			map.put("paymode", currentItem.get("paymode"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Entries under the key list become maps holding only smallimg and medimg.
	 */
	public List getSceneryImages(String data, List list) {

		List properties = new ArrayList();
		Map map = new HashMap();
		properties.add("smallimg");
		properties.add("medimg");

		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (Iterator i = properties.iterator(); i.hasNext();) {
			currentItem = (Map) i.next();

			if (currentItem == null)
				continue;
			map = new HashMap();
			map.put("smallimg", currentItem.get("smallimg"));
			map.put("medimg", currentItem.get("medimg"));
			list.add(map);
		}
		return list;
	}

	/**
	 * One-field variant of the same pattern: each result map carries only imglink.
	 */
	public List getImageLinks(String data, List list) {

		List properties = new ArrayList();
		Map map = new HashMap();
		properties.add("imglink");

		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (Iterator i = properties.iterator(); i.hasNext();) {
			currentItem = (Map) i.next();

			if (currentItem == null)
				continue;
			map = new HashMap();
			map.put("imglink", currentItem.get("imglink"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Five news fields are copied unchanged from the entries under the key list.
	 */
	public List getNewsList(String data, List list) {

		List properties = new ArrayList();
		Map map = new HashMap();
		properties.add("description");
		properties.add("imglink");
		properties.add("title");
		properties.add("rank");
		properties.add("time");

		properties = JsonUtil.getInstance().getList(data, "list", properties);
		for (Iterator i = properties.iterator(); i.hasNext();) {
			currentItem = (Map) i.next();

			if (currentItem == null)
				continue;
			map = new HashMap();
			map.put("description", currentItem.get("description"));
			map.put("title", currentItem.get("title"));
			map.put("imglink", currentItem.get("imglink"));
			map.put("rank", currentItem.get("rank"));
			map.put("time", currentItem.get("time"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Reads the same ticketList key as getTickets but asks for twelve destination fields; only
	 * destdesc and traffic are reformatted, and the rest are copied as they are.
	 */
	public List getDestinations(String data, List list) {

		List properties = new ArrayList();
		Map map = new HashMap();
		properties.add("address");
		properties.add("bestprice");
		properties.add("bxpos");
		properties.add("bypos");
		properties.add("destdesc");
		properties.add("destname");
		properties.add("sceneryid");
		properties.add("traffic");
		properties.add("imgname");
		properties.add("mimgname");
		properties.add("grade");
		properties.add("brief");

		properties = JsonUtil.getInstance().getList(data, "ticketList", properties);
		for (Iterator i = properties.iterator(); i.hasNext();) {
			currentItem = (Map) i.next();

			if (currentItem == null)
				continue;
			map = new HashMap();
			map.put("address", currentItem.get("address"));
			map.put("bestprice", currentItem.get("bestprice"));
			map.put("bxpos", currentItem.get("bxpos"));
			map.put("bypos", currentItem.get("bypos"));
			// Trimming comes first, so carriage returns at either end do not turn into extra line
			// breaks; each inner CR then becomes CR LF.
			map.put(
					"destdesc",
					AppUtils.getInstance().toText(currentItem.get("destdesc"))
							.trim().replaceAll("\r", "\r\n"));
			map.put("destname", currentItem.get("destname"));
			map.put("sceneryid", currentItem.get("sceneryid"));
			// Unlike destdesc, each CR here becomes two CR LF pairs, leaving a blank line between
			// parts: a\rb becomes a\r\n\r\nb.
			map.put(
					"traffic",
					AppUtils.getInstance().toText(currentItem.get("traffic"))
							.trim().replaceAll("\r", "\r\n\r\n"));
			map.put("imgname", currentItem.get("imgname"));
			map.put("mimgname", currentItem.get("mimgname"));
			map.put("grade", currentItem.get("grade"));
			map.put("brief", currentItem.get("brief"));

			list.add(map);
		}
		return list;
	}
}
