/*
 * Shows one cinema's details taken entirely from intent extras, and lets the user call it or open
 * it on a map. onCreate first binds the views in initEmpty, then fills them, substituting fixed
 * fallback text for missing price, traffic and promotion extras. The call row passes the displayed
 * phone number to showPhoneChoices. The map row, the title home button and the action-bar
 * MapShareAction each start MapViewActivity with the cinema name and the bxpos and bypos values.
 */
package com.garvario.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.MapViewActivity;
import com.tools.garvario.R;

public class MovieCinemaInfoActivity extends BaseActivity {
	private TextView nameView;
	private TextView milesView;
	private TextView telView;
	private TextView addressView;
	private TextView priceView;
	private TextView trafficView;
	private TextView operTimeView;
	private TextView promoteView;
	private String operPriceText;
	private String promoteText;
	private String trafficText;
	private LinearLayout infoLayout;
	private LinearLayout callLayout;
	private LinearLayout mapLayout;
	/**
	 * Map coordinates from the bxpos and bypos extras; Bundle.getInt gives 0 when a key is absent.
	 */
	private int bxPos = 0;
	private int byPos = 0;
	private ActionBar actionBar=null;
	private String cinemaName;
	private String telNo;
	 private String largeImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_movie_cinema_info);
		actionBar = ((ActionBar) findViewById(R.id.actionbar));
		actionBar.setTitle(getIntent().getExtras().getString("name"));
		actionBar.addAction(new MapShareAction());
		actionBar.setHomeAction(new BackAction());
		// Must run before any setText below, because the view fields stay null until it looks them
		// up.
		initEmpty();
		cinemaName=getIntent().getExtras().getString("name");
		nameView.setText(getIntent().getExtras().getString("name"));
		// The miles extra is read with get rather than getString, then passed through toStr before
		// distanceLabel formats it.
		milesView.setText(AppUtils.getInstance().distanceLabel(toStr(getIntent().getExtras().get("miles"))));
		telNo=getIntent().getExtras().getString("telno");
		// A label prefix is stripped so that the text view, and therefore showPhoneChoices, gets
		// only the number.
		telNo=telNo.replace("电话：", "");
		telView.setText(telNo);
		addressView.setText(getIntent().getExtras().getString("address"));
		// valueOrDefault receives the extra together with a fixed fallback text, and its result is
		// shown as-is.
		operPriceText = AppUtils.getInstance().valueOrDefault(
				((Object) getIntent().getExtras().getString("operprice")), "暂无票价信息");
		priceView.setText(operPriceText);
		trafficText = AppUtils.getInstance().valueOrDefault(
				((Object) getIntent().getExtras().getString("traffic")), "暂无乘车信息");
		trafficView.setText(trafficText);
		operTimeView.setText(getIntent().getExtras().getString("opertime"));
		promoteText = AppUtils.getInstance().valueOrDefault(
				((Object) getIntent().getExtras().getString("promote")), "暂无优惠信息");
		promoteView.setText(promoteText);
		bxPos = getIntent().getExtras().getInt("bxpos");
		byPos = getIntent().getExtras().getInt("bypos");
		largeImage = getIntent().getExtras().getString("largeimg");
		largeImage.equals("");
	}

	public class MapShareAction implements ActionBar.Action {

		@Override
		public int getDrawable() {
			return R.drawable.ic_dialog_map;
		}

		@Override
		public void performAction(View view) {
			// Builds the same bundle as the ll_2 and title-button clicks in onClick, so all three
			// open the same map.
			Bundle bundle = new Bundle();
			bundle.putString("shopname",cinemaName);
			bundle.putInt("bxpos", bxPos);
			bundle.putInt("bypos", byPos);
			startActivityWithResult(MapViewActivity.class, bundle);

		}
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {

		case R.id.ll_1:
			// Reads the number back from the view, so it is the telno extra after the prefix was
			// stripped.
			showPhoneChoices(telView.getText().toString());
			break;
		case R.id.ll_2:
			bundle.putString("shopname",cinemaName);
			bundle.putInt("bxpos", bxPos);
			bundle.putInt("bypos", byPos);
			startActivityWithResult(MapViewActivity.class, bundle);
			break;


		// The title home button opens the map exactly as the ll_2 row does.
		case R.id.bt_title_actionhome:
			bundle.putString("shopname",cinemaName);
			bundle.putInt("bxpos", bxPos);
			bundle.putInt("bypos", byPos);
			startActivityWithResult(MapViewActivity.class, bundle);
			break;
		}
	}

	private void initEmpty() {
		nameView = (((TextView) findViewById(R.id.cname)));
		milesView = (((TextView) findViewById(R.id.miles)));
		telView = (((TextView) findViewById(R.id.ctel)));
		addressView = (((TextView) findViewById(R.id.caddress)));
		priceView = (((TextView) findViewById(R.id.coperprice)));
		trafficView = (((TextView) findViewById(R.id.ctraffic)));
		operTimeView = (((TextView) findViewById(R.id.copertime)));
		promoteView = (((TextView) findViewById(R.id.cpromote)));
		infoLayout = (((LinearLayout) findViewById(R.id.layout1)));
		callLayout = ((LinearLayout) findViewById(R.id.ll_1));
		mapLayout = ((LinearLayout) findViewById(R.id.ll_2));
		// Both rows route to onClick, which tells them apart by view id.
		callLayout.setOnClickListener(this);
		mapLayout.setOnClickListener(this);
	}

}
