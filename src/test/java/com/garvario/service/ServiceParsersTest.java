/*
 * Runs each service parser on a JSON reply written the way the server sends it and checks the row
 * maps it builds. Every parser takes the reply text and a list, appends one map per item, and the
 * tests read fields from those maps. Some parsers also take context such as a hotel name and stay
 * dates, or return a joined string as well as filling the list. Other checks cover replies that
 * are not JSON, items dropped for a missing image, and status replies read as booleans.
 */
package com.garvario.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each parser group reads a reply shaped as the server sends it, through the real JsonUtil. */
@RunWith(RobolectricTestRunner.class)
public class ServiceParsersTest {

	/**
	 * Lets the JSON literals use single quotes so they need no escaped double quotes; any
	 * apostrophe in the data would be turned into a quote as well.
	 */
	private static String json(String s) {
		return s.replace('\'', '"');
	}

	@Test
	public void groupBuyDetailsCleanTipsAndDescription() {
		// The doubled backslash in the Java literal leaves a JSON escape, so after parsing the
		// description holds a real carriage return with spaces around it.
		List list = GroupBuyService.getInstance().getGroupBuyDetails(json(
				"{'maincnt':'1','tuanList':[{'title':'双人餐','tips':'团购详情:周末可用','tuandesc':' 第一行\\r第二行 ','id':'7'}]}"),
				new ArrayList());
		Map row = (Map) list.get(0);
		assertEquals("双人餐", row.get("title"));
		// The parser cuts the leading label from tips but leaves the colon that followed it.
		assertEquals(":周末可用", row.get("tips"));
		// The description is trimmed and each lone carriage return becomes a CRLF pair.
		assertEquals("第一行\r\n第二行", row.get("tuandesc"));
		// Input that is not JSON gives an empty list instead of an exception.
		assertTrue(GroupBuyService.getInstance().getGroupBuys("not json", new ArrayList()).isEmpty());
	}

	@Test
	public void hotelRoomsCarryTheStayAndADescription() {
		// The hotel name and the check-in and check-out strings passed in are copied onto every
		// room row.
		List list = HotelDataSource.getInstance().fillRoomInfo(json(
				"{'hotelList':[{'roomtype':'大床房','price':'299','websitename':'携程','adsl':'免费','bed':'大床'}]}"),
				new ArrayList(), "白云宾馆", "2026-12-20", "2026-12-21");
		Map row = (Map) list.get(0);
		assertEquals("白云宾馆", row.get("hotelname"));
		assertEquals("2026-12-20", row.get("hcheckin"));
		// The description joins the site name, the bandwidth prefixed with 带宽 and the bed type
		// with pipes, and the site name is then dropped as a key of its own.
		assertEquals("携程|带宽免费|大床", row.get("desc"));
		assertFalse(row.containsKey("websitename"));
	}

	@Test
	public void shopsGetStarIconsAndAreJoinedByName() {
		List list = new ArrayList();
		// The returned string is each shop name followed by one space, so two shops leave a
		// trailing space.
		String names = LifeDataSource.getInstance().fillShopInfoList(json(
				"{'adjxpos':'','adjypos':'','shopinfoList':[{'shop':'陶陶居','shopname':'陶陶居','zone':'荔湾','subtype':'粤菜','star':'45','bxpos':'','bypos':''},"
				+ "{'shop':'点都德','shopname':'点都德','zone':'越秀','subtype':'茶楼','star':'12','bxpos':'','bypos':''}]}"),
				list, "");
		assertEquals("陶陶居 点都德 ", names);
		// Star value 45 maps to the star45 drawable, while 12 falls back to star0.
		assertEquals(R.drawable.star45, ((Map) list.get(0)).get("star"));
		assertEquals(R.drawable.star0, ((Map) list.get(1)).get("star"));
		// The zone and subtype are joined by two spaces.
		assertEquals("荔湾  粤菜", ((Map) list.get(0)).get("shopzone"));
	}

	@Test
	public void performancesNeedAnImageAndShowTheirDates() {
		// The second performance has an empty image name, so only one row survives.
		List list = LifeServiceData.getInstance().addPerformances(json(
				"{'perList':[{'perName':'天鹅湖','perimg':'swan.jpg','fromdate':'2026-12-01','enddate':'2026-12-03'},"
				+ "{'perName':'无图','perimg':'','fromdate':'2026-12-01','enddate':'2026-12-01'}]}"),
				new ArrayList());
		assertEquals(1, list.size());
		Map row = (Map) list.get(0);
		// The bare image file name is turned into a full address under the perimg path.
		assertEquals("http://image.example/perimg/swan.jpg", row.get("perimg"));
		// The start and end dates are joined by 至, even when the two match.
		assertEquals("2026-12-01至2026-12-03", row.get("perdate"));
	}

	@Test
	public void destinationsKeepParagraphs() {
		List list = ScenicTicketService.getInstance().getDestinations(json(
				"{'ticketList':[{'destname':'白云山','destdesc':'山\\r水 ','traffic':' 公交\\r地铁'}]}"),
				new ArrayList());
		Map row = (Map) list.get(0);
		// The description is trimmed and its carriage return becomes one CRLF.
		assertEquals("山\r\n水", row.get("destdesc"));
		// The traffic text gets a blank line between paragraphs: one carriage return becomes two
		// CRLF pairs, and the leading space is trimmed.
		assertEquals("公交\r\n\r\n地铁", row.get("traffic"));
	}

	@Test
	public void trainStationsAreNumberedWithDashesForTheEnds() {
		// The first stop is marked 始发站 in its arrival time and the last 站点站 in its departure time.
		List list = TrainQuery.getInstance().addTrainStations(json(
				"{'trainList':[{'stationname':'广州南','arrivetime':'始发站','drivetime':'08:00','stoptime':'','runmiles':'0'},"
				+ "{'stationname':'长沙南','arrivetime':'10:20','drivetime':'站点站','stoptime':'','runmiles':'707'}]}"),
				new ArrayList());
		Map first = (Map) list.get(0), last = (Map) list.get(1);
		// Sequence numbers start at 1 and are stored as Integers, not strings.
		assertEquals(1, first.get("seq"));
		assertEquals("-", first.get("arrivetime"));
		assertEquals("-", last.get("drivetime"));
		// Mileage gets the 公里 suffix.
		assertEquals("707公里", last.get("runmiles"));
	}

	@Test
	public void userRepliesGiveOrdersAndStatus() {
		List list = UserDataService.getInstance().getOrderList(json(
				"{'list':[{'orderid':'A1','destname':'长隆','amount':'180'}]}"), new ArrayList());
		// Order amounts get a space and 元 appended.
		assertEquals("180 元", ((Map) list.get(0)).get("amount"));
		// The update status reads as true only for "1".
		assertTrue(UserDataService.getInstance().isUpdated(json("{'updstatus':'1'}")));
		assertFalse(UserDataService.getInstance().isUpdated(json("{'updstatus':'0'}")));
		// The first argument is empty here, and the result rests on whether the list holds any
		// entry.
		assertTrue(UserDataService.getInstance().hasOrders("", json("{'list':[{'mobid':'u1'}]}")));
		assertFalse(UserDataService.getInstance().hasOrders("", json("{'list':[]}")));
	}
}
