/*
 * Side menu fragment: it builds a screen-sized background once in onCreate, inflates the menu
 * layout in onCreateView and routes every row and icon click through onClick. Several screens open
 * only when the "N" preference is "Y", and LoginActivity opens otherwise. The orders entry shows a
 * dialog of orderTypeNames handled by OrderTypeClickListener. The image loader's exit-early flag
 * follows the fragment's visibility.
 */
package com.tools.garvario;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvario.about.AboutActivity;
import com.garvario.about.ConfActivity;
import com.garvario.base.RecyclingImageView;
import com.garvario.model.RecyclingBitmapDrawable;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.life.LifeSpecialSubActivity;
import com.garvario.profile.FriendPathActivity;
import com.garvario.profile.LoginActivity;
import com.garvario.profile.OrderHotelListActivity;
import com.garvario.profile.OrderListActivity;
import com.garvario.profile.ShowMyFriendActivity;
import com.garvario.util.BaseFragment;
import com.garvario.util.GarvarioApp;

import java.util.HashMap;

public class MenuFragment extends BaseFragment implements
		View.OnClickListener {

	private View rootView = null;// 缓存Fragment view
	private RecyclingBitmapDrawable backgroundDrawable = null;// 缓存背景图片
	private Bitmap backgroundBitmap;
	private ImageLoader imageFetcher = null;
	private HashMap shareParams = new HashMap();
	private LinearLayout ordersLayout;
	private LinearLayout settingLayout;
	private LinearLayout founderLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout favLayout;
	private LinearLayout menuLayout;
	private RecyclingImageView ordersIcon;
	private RecyclingImageView settingIcon;
	private RecyclingImageView founderIcon;
	private RecyclingImageView feedbackIcon;
	private RecyclingImageView favIcon;
	/**
	 * Labels of the orders dialog; OrderTypeClickListener matches the chosen row by comparing
	 * these exact strings, so a label changed here must change there too.
	 */
	final String[] orderTypeNames = new String[] {
			"\u666F\u70B9\u95E8\u7968\u8BA2\u5355",// 景点门票订单
			"\u9152\u5E97\u8BA2\u5355",// 酒店订单
			"\u552F\u54C1\u4F1A\u8BA2\u5355",// 唯品会订单
			"\u805A\u5212\u7B97\u8BA2\u5355",// 聚划算订单
			"\u805A\u7F8E\u8BA2\u5355",// 聚美订单
			"\u7F8E\u56E2\u8BA2\u5355",// 美团订单
			"\u70B9\u8BC4\u8BA2\u5355", };// 点评订单

	private void initImages() {
		ImageCache.Config config = new ImageCache.Config("images");
		// A third of the app memory class, in bytes: a 48 MB class gives 16 MB (16,777,216 bytes).
		config.memoryCacheSize = 1024 * 1024
				* DeviceUtils.getMemoryClassMb(getActivity()) / 3;
		// Thumbnails are requested at 100×100, and the loading drawable is shown at the same size.
		imageFetcher = new ImageLoader(getActivity(), 100, 100);
		imageFetcher.setLoadingImage(R.drawable.detail_pic_loading, 100, 100);
		imageFetcher.setImageCache(com.garvario.imagecache.ImageCache.create(config));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes the background subsampled to cut memory before it is scaled to screen size.
		options.inSampleSize = 6;
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.biz_pc_main_bg, options);
		// Stretched to the GarvarioApp screen size, ignoring the image's aspect ratio.
		backgroundBitmap = Bitmap.createScaledBitmap(bm,
				GarvarioApp.screenWidth, GarvarioApp.screenHeight, false);
		// createScaledBitmap can return its input when the size already matches, so the source is
		// recycled only when a new bitmap was made.
		if (bm != backgroundBitmap) {
			bm.recycle();
			System.gc();
		}
		// Set as the menu layout background in onCreateView, so onCreate must run first.
		backgroundDrawable = new RecyclingBitmapDrawable(getActivity()
				.getResources(), backgroundBitmap);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Share parameters for recommending the app: type, link, title and description.
		shareParams.put("type", "more");
		shareParams.put("uniqueid", "http://m.garvario.com/app.htm");
		shareParams
				.put("sharetitle",
						"\u63A8\u8350\u4E00\u4E2A\u597D\u73A9\u7684\u5E94\u7528");// 推荐一个好玩的应用
		shareParams
				.put("sharedesc",
						"\u968F\u65F6\u968F\u5730\u627E\u7F8E\u98DF\uFF0C\u56E2\u8D2D\uFF0C\u8BA2\u8D2D\u8D85\u4F4E\u95E8\u7968\u9152\u5E97\uFF0C\u4ECE\u597D\u73A9\u5417\u5F00\u59CB!");// 随时随地找美食，团购，订购超低门票酒店，从好玩吗开始
		// Runs before onCreateView, which needs backgroundDrawable.
		initImages();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.drawmenu_main_list,
				container, false);

		ordersIcon = (RecyclingImageView) rootView.findViewById(R.id.orders);
		settingIcon = (RecyclingImageView) rootView.findViewById(R.id.setting);
		founderIcon = (RecyclingImageView) rootView.findViewById(R.id.founder);
		feedbackIcon = (RecyclingImageView) rootView
				.findViewById(R.id.feedback);
		favIcon = (RecyclingImageView) rootView.findViewById(R.id.fav);
		ordersLayout = (LinearLayout) rootView.findViewById(R.id.llorders);
		settingLayout = (LinearLayout) rootView.findViewById(R.id.llsetting);
		founderLayout = (LinearLayout) rootView.findViewById(R.id.llfounder);
		feedbackLayout = (LinearLayout) rootView.findViewById(R.id.llfeedback);
		favLayout = (LinearLayout) rootView.findViewById(R.id.llfav);
		menuLayout = (LinearLayout) rootView
				.findViewById(R.id.listMenu_layout);
		menuLayout.setBackgroundDrawable(backgroundDrawable);
		// Each row layout and its icon both use this fragment as listener; onClick pairs their ids
		// in one case.
		ordersLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		founderLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		favLayout.setOnClickListener(this);
		ordersIcon.setOnClickListener(this);
		settingIcon.setOnClickListener(this);
		founderIcon.setOnClickListener(this);
		feedbackIcon.setOnClickListener(this);
		favIcon.setOnClickListener(this);
		settingIcon.setOnClickListener(this);
		return rootView;
	}

	private void showOrderDialog(final Bundle bundle) {
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(getActivity());
		// The row index is mapped back to a label through orderTypeNames; the same bundle is
		// passed so the chosen screen receives it.
		builder.setItems(orderTypeNames, new OrderTypeClickListener(this,
				bundle));
		builder.show();
	}

	@Override
	public void onClick(final View v) {
		// Fresh bundle per click; some cases add extras before starting a screen.
		final Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.ll_3:// 好友
			// The "N" preference must equal "Y" to open the friends screen; otherwise
			// LoginActivity opens with an empty bundle.
			if ("Y".equals(this.getPrefString("N", ""))) {
				// A positive NEWREQCNT adds request=Y for the friends screen.
				if (getPrefInt("NEWREQCNT", 0) > 0) {
					bundle.putString("request", "Y");
				}
				this.startActivityWithExtras(ShowMyFriendActivity.class, bundle);
			} else {
				this.startActivityWithExtras(LoginActivity.class,
						new Bundle());
			}
			break;
		case R.id.ll_4:// 轨迹
		case R.id.movieimg:// 轨迹
			if ("Y".equals(this.getPrefString("N", ""))) {
				this.startActivityWithExtras(FriendPathActivity.class, bundle);
			} else {
				this.startActivityWithExtras(LoginActivity.class,
						new Bundle());
			}
			break;
		// Row and icon ids share each case, matching the listeners set in onCreateView.
		case R.id.llorders:
		case R.id.orders:
			this.showOrderDialog(bundle);
			break;
		case R.id.llfav:
		case R.id.fav:// 收藏
			if ("Y".equals(this.getPrefString("N", ""))) {
				bundle.putString("title", "收藏");
				bundle.putString("favpage", "Y");
				this.startActivityWithExtras(LifeSpecialSubActivity.class,
						bundle);
			} else {
				this.startActivityWithExtras(LoginActivity.class,
						new Bundle());
			}
			break;
		case R.id.llsetting:
		case R.id.setting:
			this.startActivityWithExtras(ConfActivity.class, new Bundle());
			break;

		case R.id.llfeedback:
		case R.id.feedback:
			com.feedback.e.a(getActivity());
			break;
		case R.id.llfounder:
		case R.id.founder:
			this.startActivityWithExtras(AboutActivity.class, new Bundle());
			break;
		case R.id.mTicketOrder:// 我的订单
			if ("Y".equals(this.getPrefString("N", ""))) {
				this.startActivityWithExtras(OrderListActivity.class, bundle);
			} else {
				this.startActivityWithExtras(LoginActivity.class,
						new Bundle());
			}
			break;
		case R.id.mHotelOrder:// 我的订单
			if ("Y".equals(this.getPrefString("N", ""))) {
				this.startActivityWithExtras(OrderHotelListActivity.class,
						bundle);
			} else {
				this.startActivityWithExtras(LoginActivity.class,
						new Bundle());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Exit-early is false while visible (onStart, onResume) and true from onPause, the only
		// places this class changes it.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
	}
}
