/*
 * Exercises the ticket and hotel order screens against the stub server that `ProfileTests` starts.
 * Each test first signs in a user of its own. It then either fills a form and submits it, or
 * creates an order straight on the server and opens the list or detail screen. Finally it checks
 * the server's stored order or the started intent. Server state lives for the whole class, so
 * distinct phone numbers keep one test's orders out of another's row counts.
 */
package com.garvario.profile;

import static com.garvario.profile.ProfileTests.firstRow;
import static com.garvario.profile.ProfileTests.open;
import static com.garvario.profile.ProfileTests.rows;
import static com.garvario.profile.ProfileTests.server;
import static com.garvario.profile.ProfileTests.signIn;
import static com.garvario.profile.ProfileTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tools.garvario.R;
import com.tools.garvario.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Runs once for the class, so orders made by earlier tests stay on the server for later ones.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		ProfileTests.startServer();
	}

	/**
	 * Clears the sign-in left in the app's preferences by the previous test before the next one
	 * signs in.
	 */
	@Before
	public void signOut() {
		ProfileTests.signOut();
	}

	/** A ticket order of user me, booked with phone, made as the order form sends it; returns its id. */
	private static String ticketOrder(String me, String phone) throws Exception {
		// Books the order with a plain GET to the server's order endpoint, with tnum=2 and
		// destname=park. Tests later wait on that `park` text to know a detail screen has loaded.
		String desc = server("http://www.ticketapp.example/genticketorder.html?refid=YOUR_REF_ID&sceneryid=s1&ticketid=t1&bname=bob&mobid="
				+ phone + "&tname=ann&tmobile=13912345678&tdate=2026-12-20&tnum=2&destname=park&amount=30&fuid=" + me + "&paymode=")
				.get("orderdesc").getAsString();
		// The id is whatever follows the first `|` in orderdesc. With no `|`, indexOf gives -1 and
		// substring(0) returns the whole text.
		return desc.substring(desc.indexOf('|') + 1);
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ticketOrderFormSubmitsAndOpensThePaymentPage() throws Exception {
		signIn("13900000002", "x");
		// `open` stores every extra as a string, so the price reaches the form as the text "50".
		OrderTicketInfoSubmitActivity form = open(OrderTicketInfoSubmitActivity.class, "destname", "白云山", "ticketid", "t1",
				"sceneryid", "s1", "ticketname", "成人票", "price", "50", "paymode", "在线支付", "", "torder");
		((EditText) form.findViewById(R.id.bookname)).setText("张三");
		((EditText) form.findViewById(R.id.ticketnum)).setText("2");
		((EditText) form.findViewById(R.id.ordername)).setText("李四");
		((EditText) form.findViewById(R.id.ordermob)).setText("13912345678");
		// Submitting both stores the order on the server and starts the payment screen.
		form.findViewById(R.id.submitbtn).performClick();
		// Robolectric only records a started activity without running it, so the wait is for that
		// record to appear.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent pay = shadowOf(form).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
		assertTrue(pay.getExtras().getString("weburl").contains("pay.html"));
		JsonObject order = firstRow("http://www.travel-site.example/mobticketorder.html?mobid=13900000002");
		// The stored amount is the unit price times the typed count, 50 × 2 = 100.
		assertEquals("100", order.get("amount").getAsString());
		assertEquals("13912345678", order.get("mobid").getAsString());
	}

	@Test
	public void orderListOpensAnOrder() throws Exception {
		signIn("13900000003", "x");
		String id = ticketOrder("13900000003", "13911110003");
		OrderListActivity list = open(OrderListActivity.class);
		// `rows` counts the wrapped adapter only, so 1 means this user's single order and not the
		// refresh header.
		waitFor(() -> rows(list.orderListView) == 1);
		// Positions of the ListView itself include the headers, so the first order sits at the
		// header count.
		int pos = list.orderListView.getHeaderViewsCount();
		list.orderListView.performItemClick(list.orderListView.getAdapter().getView(pos, null, list.orderListView), pos, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderTicketInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen must be opened for the order just created, found by the id parsed in
		// ticketOrder.
		assertEquals(id, detail.getExtras().getString("orderid"));
	}

	@Test
	public void cancellingATicketOrder() throws Exception {
		signIn("13900000004", "x");
		String id = ticketOrder("13900000004", "13911110004");
		// The mobid extra equals the phone the order was booked with, so the server accepts the
		// cancel.
		OrderTicketInfoActivity detail = open(OrderTicketInfoActivity.class, "orderid", id, "mobid", "13911110004");
		// Cancelling before the detail reply has filled the screen would act on an empty form, so
		// the test waits for the destination text.
		waitFor(() -> "park".equals(((TextView) detail.findViewById(R.id.destname)).getText().toString()));
		detail.findViewById(R.id.submitbtn).performClick();
		// The cancel button only raises a confirmation dialog, and the cancel request goes out
		// when its positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes itself once the server confirms, which marks the request as done.
		waitFor(detail::isFinishing);
		// The server keeps "C" in ordersts for a cancelled ticket order.
		assertEquals("C", firstRow("http://www.travel-site.example/mobticketorder.html?mobid=13900000004").get("ordersts").getAsString());
	}

	@Test
	public void refusedCancelShowsTheServersMessage() throws Exception {
		signIn("13900000005", "x");
		String id = ticketOrder("13900000005", "13911110005");
		// This mobid differs from the booked 13911110005, so the server refuses the cancel.
		OrderTicketInfoActivity detail = open(OrderTicketInfoActivity.class, "orderid", id, "mobid", "13900000000");
		waitFor(() -> "park".equals(((TextView) detail.findViewById(R.id.destname)).getText().toString()));
		detail.findViewById(R.id.submitbtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast text is the refusal message from the server reply, not one built by the
		// screen.
		waitFor(() -> ShadowToast.showedToast("订单与手机号不符"));
	}

	/**
	 * Builds the intent by hand rather than through `open`, because price must go in as an int and
	 * `open` puts only strings.
	 */
	private static OrderHotelInfoSubmitActivity hotelForm(String hotelName) {
		Bundle b = new Bundle();
		String[] s = { "hotelname", hotelName, "roomtype", "标准间", "hotelid", "h1", "hotelroom", "r1", "webdomain", "elong",
				"bed", "双床", "adsl", "免费", "hcheckin", "2026-12-20", "hcheckout", "2026-12-22", "paymode", "前台现付", "danbao", "N",
				"danbaotime", "", "danbaodesc", "", "", "horder" };
		for (int i = 0; i < s.length; i += 2)
			b.putString(s[i], s[i + 1]);
		b.putInt("price", 300);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderHotelInfoSubmitActivity.class).putExtras(b);
		// setup() drives the activity through create, start and resume, so its views are filled
		// when the form is returned.
		return Robolectric.buildActivity(OrderHotelInfoSubmitActivity.class, intent).setup().get();
	}

	@Test
	public void hotelFormAmountFollowsTheRoomCountAndSubmits() throws Exception {
		signIn("13900000006", "x");
		OrderHotelInfoSubmitActivity form = hotelForm("白天鹅宾馆");
		((EditText) form.findViewById(R.id.ticketnum)).setText("2");
		// The form recomputes the total as soon as the room count changes. The expected 1200 is
		// twice the 600 of price 300 × 2 rooms, which matches the two days between hcheckin and
		// hcheckout.
		assertEquals("￥1200", ((TextView) form.findViewById(R.id.amount)).getText().toString());
		((EditText) form.findViewById(R.id.bookname)).setText("张三");
		((EditText) form.findViewById(R.id.ordername)).setText("李四");
		((EditText) form.findViewById(R.id.ordermob)).setText("13912345678");
		form.findViewById(R.id.submitbtn).performClick();
		// BooleanSupplier cannot throw checked exceptions, so a failing server call is rethrown as
		// an AssertionError and ends the test.
		waitFor(() -> {
			try {
				return server("http://www.travel-site.example/mobhotelorder.html?mobid=13900000006").getAsJsonArray("list").size() == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The server stores the amount the form computed, without the currency sign shown on
		// screen.
		assertEquals("1200", firstRow("http://www.travel-site.example/mobhotelorder.html?mobid=13900000006").get("amount").getAsString());
	}

	@Test
	public void hotelFormShowsTheHotelNameAsGiven() {
		// A Latin name containing a space must reach the hotelname view unchanged.
		assertEquals("Grand Hotel", text(hotelForm("Grand Hotel"), R.id.hotelname));
	}

	@Test
	public void hotelFormSubmitsAGuestNameWithASpace() throws Exception {
		signIn("13900000008", "x");
		OrderHotelInfoSubmitActivity form = hotelForm("白天鹅宾馆");
		((EditText) form.findViewById(R.id.ticketnum)).setText("1");
		((EditText) form.findViewById(R.id.ordername)).setText("Ann Lee");
		((EditText) form.findViewById(R.id.ordermob)).setText("13912345678");
		// No booker name is typed here, and the submit still goes through.
		form.findViewById(R.id.submitbtn).performClick();
		waitFor(() -> {
			try {
				return server("http://www.travel-site.example/mobhotelorder.html?mobid=13900000008").getAsJsonArray("list").size() == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The guest name from ordername is stored as contactname, space included.
		assertEquals("Ann Lee", firstRow("http://www.travel-site.example/mobhotelorder.html?mobid=13900000008").get("contactname").getAsString());
	}

	@Test
	public void hotelOrderListAndCancel() throws Exception {
		signIn("13900000007", "x");
		// Creates the hotel order directly on the server so the list screen has exactly one row
		// for this user.
		String desc = server("http://www.travel-site.example/genhotelorder.html?refid=1&bname=bob&mobid=13900000007&tname=ann"
				+ "&tmobile=13912345678&checkin=2026-12-20&checkout=2026-12-21&hotelid=h1&roomid=r1&roomnum=1&cometype=18&gflag=N"
				+ "&domain=elong&amount=300&hotelname=inn&roomname=std&fuid=13900000007").get("orderdesc").getAsString();
		String id = desc.substring(desc.indexOf('|') + 1);
		OrderHotelListActivity list = open(OrderHotelListActivity.class);
		waitFor(() -> rows(list.orderListView) == 1);
		int pos = list.orderListView.getHeaderViewsCount();
		list.orderListView.performItemClick(list.orderListView.getAdapter().getView(pos, null, list.orderListView), pos, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The list click only records the intent, so the detail screen is built from it by hand.
		OrderHotelInfoActivity detail = Robolectric.buildActivity(OrderHotelInfoActivity.class, intent).setup().get();
		// Waits for the server's detail reply to fill the screen before reading or cancelling.
		waitFor(() -> "inn".equals(((TextView) detail.findViewById(R.id.hotelname)).getText().toString()));
		// 入住人 and 入住手机 as the form's 入住人 fields gave them, 预订人 and 预订手机 the booker's.
		assertEquals("ann 13912345678 bob 13900000007", text(detail, R.id.ordername) + " " + text(detail, R.id.ordermob)
				+ " " + text(detail, R.id.bookname) + " " + text(detail, R.id.bookmob));
		// As with tickets, the cancel is confirmed through the dialog's positive button.
		detail.findViewById(R.id.submitbtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		// Queries by orderid as well, and the hotel reply reports the cancel as "C" in status
		// rather than ordersts.
		assertEquals("C", firstRow("http://www.travel-site.example/mobhotelorder.html?mobid=13900000007&orderid=" + id)
				.get("status").getAsString());
	}
}
