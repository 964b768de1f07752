/*
 * Builds the home screen, fetches its three data sets off the main thread, and fills the views
 * when the results come back. onCreateView inflates the layout and sends users who are not logged
 * in to the login screen, without stopping the setup that follows. It wires the click handlers,
 * asks CommonUtils for the user record to pick which popup to show, and starts separate threads
 * for ads, teachers and articles. Each thread posts a Message to dataHandler, which checks the
 * result code and fills the ad gallery, the teacher strip or the article list. onAttach gives the
 * host activity mainHandler, so the host can ask for the teacher list to be reloaded.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.ServiceUtils;
import com.demo.app.adapter.NewsAdapter;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.AdvInfo;
import com.demo.app.bean.ArticleInfo;
import com.demo.app.bean.TeacherInfo;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.CommonUtils;
import com.demo.app.common.HomePopup;
import com.demo.app.common.ImageLoader;
import com.demo.app.widget.MyListView;
import com.demo.app.widget.MyPagerGalleryView;
import com.sjin.sign.demo.R;

import java.util.ArrayList;
import java.util.List;

public final class HomeFragment extends Fragment {

	private LayoutInflater inflater;
	AppContext appContext;
	private LinearLayout newsMoreButton;
	private LinearLayout teacherMoreButton;
	private MainActivity mainActivity;
	private TeacherActivity teacherActivity;
	private LinearLayout teacherContainer;

	private RelativeLayout headerLayout;
	private ImageLoader imageLoader;

	// 广告轮播
	private MyPagerGalleryView advGallery;
	// 小圆点
	private LinearLayout ovalLayout;

	// 定义viewPager
	private ViewPager viewPager = null;

	/**
	 * Set to an empty array whenever ads arrive, just before imageUrls is filled, so the gallery
	 * takes its count and its pictures from imageUrls.
	 */
	private int[] imageIds;

	/**
	 * imageUrls, advTitles and linkUrls are parallel arrays filled in the same order as advList,
	 * so index i in each describes the same ad.
	 */
	private String[] imageUrls;

	private String[] advTitles;

	private String[] linkUrls;

	private MyListView listView;
	private NewsAdapter articleAdapter;

	/**
	 * Set to page 1 and size 6 in onCreateView, and read again by mainHandler when the host asks
	 * for a teacher reload.
	 */
	private int pageNum, pageSize;
	int categoryId;

	private ScrollView scrollView;
	LinearLayout mainLayout;

	private UserInfo.UserInfoModel userInfo;

	protected List<TeacherInfo.TeacherInfoList.TeacherInfoModel> teachers = new ArrayList<TeacherInfo.TeacherInfoList.TeacherInfoModel>();
	/**
	 * Cleared and refilled in dataHandler in the same order as the gallery images, so the page
	 * click listener can index it by gallery position.
	 */
	List<AdvInfo.AdvInfoList.AdvInfoModel> advList = new ArrayList<AdvInfo.AdvInfoList.AdvInfoModel>();
	/**
	 * Replaced as a whole by each article load; the list item click listener reads it by position,
	 * which matches the adapter built from this same list.
	 */
	List<ArticleInfo.ArticleInfoList.ArticleInfoModel> articles = new ArrayList<ArticleInfo.ArticleInfoList.ArticleInfoModel>();

	// 主要集合页面
	private View rootView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root parameters come from the ViewGroup the
		// fragment is later placed in.
		rootView = inflater.inflate(R.layout.activity_index, null);
		appContext = (AppContext) getActivity().getApplication();
		// The login screen is opened on top, but setup and all data requests below still run.
		if (!appContext.loggedIn) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(
				getActivity().getResources(), R.drawable.teacher_logo));
		// This inflater, built from the application context, is the one dataHandler uses to
		// inflate each teacher item.
		this.inflater = LayoutInflater.from(appContext);
		ServiceUtils.init();
		ServiceUtils.start(getActivity());

		userInfo = appContext.loadUserInfo();
		headerLayout = (RelativeLayout) rootView
				.findViewById(R.id.main_relativelayout_header);
		teacherMoreButton = (LinearLayout) rootView
				.findViewById(R.id.iv_teacher_more);
		teacherMoreButton.setOnClickListener(moreClickListener);
		newsMoreButton = (LinearLayout) rootView
				.findViewById(R.id.iv_news_more);
		newsMoreButton.setOnClickListener(moreClickListener);
		teacherContainer = (LinearLayout) rootView
				.findViewById(R.id.ll_teacher_gallery);
		listView = (MyListView) rootView.findViewById(R.id.news_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(getActivity(), WebActivity.class);
				bundle.putString("url", articles.get(position).getContent());
				bundle.putString("name", articles.get(position).getTitle());
				bundle.putString("aid", articles.get(position).getId());
				bundle.putString("isClose", "0");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		advGallery = (MyPagerGalleryView) rootView.findViewById(R.id.adgallery);

		ovalLayout = (LinearLayout) rootView.findViewById(R.id.ovalLayout1);

		// The click position is used directly as an index into advList, which matches because the
		// gallery images are built from that list in order.
		advGallery.listener = new MyPagerGalleryView.OnPageClickListener() {

			@Override
			public void onPageClick(int position) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(getActivity(), WebActivity.class);
				bundle.putString("url", advList.get(position).getUrl());
				bundle.putString("name", advList.get(position).getAdvName());
				bundle.putString("isClose", "0");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};

		scrollView = (ScrollView) rootView.findViewById(R.id.sv_index);

		// Scrolls the page back to the top.
		scrollView.smoothScrollTo(0, 0);

		mainLayout = (LinearLayout) rootView.findViewById(R.id.ll_main);

		CommonUtils.checkUserLogin(getActivity(), appContext, userInfo,
				new CommonUtils.UserInfoCallback() {

					@Override
					public void onUserInfo(final UserInfo.UserInfoModel model) {
						// The callback can arrive after the fragment has left its activity, so it
						// does nothing once getActivity() returns null.
						if (getActivity() == null) {
							return;
						}
						// For an isPass of 0 or 1, the photo popup is skipped only for a teacher
						// (userType 1) with isPass 1 and leftCount above 0. For example, such a
						// teacher with leftCount 3 sees nothing, while with leftCount 0 the popup
						// appears after 1000 ms.
						if (model.getIsPass() < 2)// 未认证或未审核通过时
						{
							// 除认证通过且仍有回复次数的老师外，延迟显示提示弹窗
							if (model.getUserType() != 1
									|| model.getIsPass() != 1
									|| model.getLeftCount() <= 0) {
								// The Handler uses the looper of the thread running this callback.
								// The activity is checked again because it may be gone when the
								// 1000 ms delay ends.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (getActivity() == null) {
											return;
										}
										HomePopup.showHomePhotoPopup(
												getActivity(), mainLayout,
												model);
									}
								}, 1000);
							}
						} else {
							// An isPass of 2 or more reaches this branch; only teachers get the
							// full-screen guide popup, and other users get nothing.
							if (model.getUserType() == 1) {
								// 老师用户显示引导弹窗
								final Context context = getActivity();
								final HomePopup.ConfirmListener listener = new HomePopup.ConfirmListener() {

									@Override
									public void onConfirm() {
										Intent intent = new Intent(
												getActivity(),
												Test2Activity.class);
										startActivity(intent);
									}
								};
								View popupView = ((LayoutInflater) context
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
										.inflate(R.layout.popup_guide_layout,
												null, false);
								// These sizes fill the screen. Outside touches do not dismiss it,
								// so the buttons close it.
								final PopupWindow popupWindow = new PopupWindow(
										popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								// Focusable and touchable let the popup's own buttons take clicks
								// while the screen underneath is blocked.
								popupWindow.setFocusable(true);
								popupWindow.setTouchable(true);
								popupWindow.setOutsideTouchable(false);
								View contentView = popupWindow.getContentView();
								Button closeButton = (Button) contentView
										.findViewById(R.id.btn_close);
								Button goButton = (Button) contentView
										.findViewById(R.id.btn_go);
								closeButton
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												popupWindow.dismiss();
												// Closing puts the window alpha back to fully
												// opaque; the go button dismisses and then opens
												// Test2Activity through the listener.
												HomePopup.setWindowAlpha(
														context, 1.0F);
											}
										});
								goButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										popupWindow.dismiss();
										listener.onConfirm();
									}
								});
								// Shown as a dropdown anchored under the header with no offset.
								popupWindow.showAsDropDown(headerLayout, 0, 0);
								HomePopup.setWindowAlpha(context, 1.0F);
							}
						}
					}
				});

		pageNum = 1;
		pageSize = 6;
		categoryId = 3;

		// 获取广告图
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					// A cached "HomeAdv" object is used first, and the network is asked only when
					// nothing is cached; both paths post what=1.
					AdvInfo info = (AdvInfo) appContext.loadObject("HomeAdv");
					if (info == null) {
						info = ApiRequests.getAdvList(appContext, categoryId);
					}
					// 发送消息通知UI组件更新界面
					msg.what = 1;
					msg.obj = info;

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent from the worker thread and handled on dataHandler's looper, where it is
				// safe to touch the views.
				dataHandler.sendMessage(msg);

			}
		}).start();

		// 获取老师列表
		loadTeachers("", pageNum, pageSize);
		// 获取文章列表信息
		final int index = pageNum;
		final int size = pageSize;
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// 异步请求数据
					ArticleInfo info = ApiRequests.getArticleList(appContext,
							index, size);
					// Both branches post what=3 with the reply; dataHandler checks the result code
					// itself.
					if (info.getCode() == 10000) {
						msg.what = 3;
						msg.obj = info;
					} else {
						msg.what = 3;
						msg.obj = info;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// 发送消息通知UI组件更新界面
				dataHandler.sendMessage(msg);
			}
		}.start();
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host is chosen by class name: a name containing "MainActivity" is cast to
		// MainActivity, and any other host is cast to TeacherActivity.
		if (activity.getClass().getName().contains("MainActivity")) {
			mainActivity = (MainActivity) activity;
			mainActivity.handler = mainHandler;
		} else {
			teacherActivity = (TeacherActivity) activity;
			teacherActivity.handler = mainHandler;
		}
	}

	/**
	 * what=1 reloads the first teacher page with an empty keyword and the current page values;
	 * other codes are ignored.
	 */
	public Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 获取老师列表
				loadTeachers("", pageNum, pageSize);
				break;
			}
		}
	};

	/**
	 * Runs on the looper of the thread that constructed the fragment. Codes 1, 2 and 3 carry ads,
	 * teachers and articles. Messages with what=-1 carry an AppException.
	 */
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message message) {
			// Messages that arrive after the fragment has left its activity are dropped, so none
			// of the branches below run without a Context.
			if (getActivity() == null) {
				return;
			}
			switch (message.what) {
			case 1: // 广告
				AdvInfo info = (AdvInfo) message.obj;
				// Only code 10000 updates anything; other codes leave the gallery and advList as
				// they were.
				if (info.getCode() == 10000) {
					List<AdvInfo.AdvInfoList.AdvInfoModel> ads = info.data.advs;
					advList.clear();
					advList.addAll(ads);
					// An empty ad list still clears advList but leaves the gallery views
					// unchanged.
					if (ads.size() > 0) {
						// 设置广告的图片
						imageIds = new int[0];
						imageUrls = new String[ads.size()];
						linkUrls = new String[ads.size()];
						advTitles = new String[ads.size()];
						for (int i = 0; i < ads.size(); i++) {
							imageUrls[i] = ads.get(i).getImg();
							linkUrls[i] = ads.get(i).getUrl();
							advTitles[i] = ads.get(i).getAdvName();
						}

						// 初始化广告轮播控件
						MyPagerGalleryView gallery = advGallery;
						gallery.context = getActivity();
						gallery.imageUrls = imageUrls;
						gallery.imageIds = imageIds;
						gallery.autoScrollInterval = 4000;
						gallery.indicatorLayout = ovalLayout;
						gallery.selectedDrawableRes = R.drawable.banner_dian_focus;
						gallery.normalDrawableRes = R.drawable.banner_dian_blur;
						gallery.textView = null;
						gallery.titles = null;
						gallery.imageViews = new ArrayList<>();
						// imageUrls is always non-null here, so the count equals the number of
						// ads.
						int count = gallery.imageUrls != null ? gallery.imageUrls.length
								: gallery.imageIds.length;
						for (int i = 0; i < count; i++) {
							ImageView imageView = new ImageView(gallery.context);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							if (gallery.imageUrls == null) {
								imageView.setImageResource(gallery.imageIds[i]);
							} else {
								// Each ad image is loaded by Glide with default_pic_1 as both the
								// placeholder and the error image.
								RequestOptions options = new RequestOptions();
								options.placeholder(R.drawable.default_pic_1);
								options.error(R.drawable.default_pic_1);
								Glide.with(gallery.context)
										.load(gallery.imageUrls[i])
										.apply(options).into(imageView);
							}
							gallery.imageViews.add(imageView);
						}
						gallery.setAdapter(gallery.new PageAdapter());
						gallery.setOnItemClickListener(gallery);
						gallery.setOnTouchListener(gallery);
						gallery.setOnItemSelectedListener(gallery);
						gallery.setSoundEffectsEnabled(false);
						gallery.setAnimationDuration(700);
						gallery.setUnselectedAlpha(1.0F);
						gallery.setSpacing(0);
						try {
							// Starts near the middle of the adapter's count, rounded down to a
							// multiple of the ad count, so the first ad shows while the user can
							// scroll both ways. For example, with a count of 1000 and 3 ads:
							// 1000/2=500, 500/3=166, 166*3=498. Any exception falls back to
							// position 0.
							gallery.setSelection(gallery.getCount() / 2
									/ gallery.imageViews.size()
									* gallery.imageViews.size());
						} catch (Exception e) {
							gallery.setSelection(0);
						}
						gallery.setFocusableInTouchMode(true);
						// The indicator dots are refreshed before auto-scroll starts, so the first
						// visible page already has its dot selected.
						gallery.updateIndicators();
						gallery.startAutoScroll();
					}
				}
				break;
			case 2: // 老师
				TeacherInfo teacherInfo = (TeacherInfo) message.obj;
				if (teacherInfo.getCode() == 10000) {
					List<TeacherInfo.TeacherInfoList.TeacherInfoModel> teachers = teacherInfo.data.teachers;
					// Old items are removed first, so a reload from mainHandler replaces the strip
					// instead of adding to it.
					teacherContainer.removeAllViews();
					for (int i = 0; i < teachers.size(); i++) {
						final View view = inflater.inflate(
								R.layout.item_index_teacher, teacherContainer,
								false);
						final ImageView imageTeacherHead = (ImageView) view
								.findViewById(R.id.iv_teacher_head);
						final ImageView imageTeacherStar = (ImageView) view
								.findViewById(R.id.iv_teacher_star);
						// An empty photo string skips Glide and keeps whatever image the item
						// layout defines.
						if (!teachers.get(i).getPhoto().equals("")) {
							Glide.with(getActivity())
									.load(teachers.get(i).getPhoto())
									.into(imageTeacherHead);
						}
						// Only a star value of exactly 4 shows the star icon; every other value
						// hides it without keeping its space.
						if (teachers.get(i).getStar() == 4) {
							imageTeacherStar.setVisibility(View.VISIBLE);
						} else {
							imageTeacherStar.setVisibility(View.GONE);
						}
						final TextView tvTeacherName = (TextView) view
								.findViewById(R.id.tv_teacher_name);
						tvTeacherName.setText(teachers.get(i).getTeacherName());

						// Captured as a final local so each item's click opens DetailActivity with
						// its own teacher, passed as a Serializable extra.
						final TeacherInfo.TeacherInfoList.TeacherInfoModel teacher = teachers.get(i);
						final LinearLayout itemLayout = (LinearLayout) view
								.findViewById(R.id.ll_items_cate);
						itemLayout
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										intent.setClass(getActivity(),
												DetailActivity.class);
										bundle.putSerializable("TeacherInfo",
												teacher);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
						teacherContainer.addView(view);
					}
				}
				break;
			case 3: // 文章
				ArticleInfo articleInfo = (ArticleInfo) message.obj;
				if (articleInfo.getCode() == 10000) {
					// A new adapter is built over the fresh list, so the item click listener and
					// the adapter see the same entries.
					articles = articleInfo.data.article;
					articleAdapter = new NewsAdapter(getActivity(), articles);
					listView.setAdapter(articleAdapter);
					articleAdapter.notifyDataSetChanged();
				} else {
					if (message.what == -1) {
						CommonUtils.showToast(getActivity(), "没有数据");
					} else if (message.what == -2) {
						CommonUtils.showParseError(getActivity());
					}
				}
				break;
			// Any of the three loader threads can post -1 with the AppException it caught; the
			// exception shows its own error toast.
			case -1:
				((AppException) message.obj).showErrorToast(getActivity());
				break;
			}
		}

	};

	/**
	 * Fetches one teacher page on a new thread, passing the fixed value 1 along with the keyword,
	 * page index and size. It always posts what=2 on success or -1 on an AppException.
	 */
	public final void loadTeachers(final String keyWord, final int index,
			final int pageSize) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// 异步请求数据
					TeacherInfo info = ApiRequests.getTeacherList(appContext,
							keyWord, 1, index, pageSize);
					if (info.getCode() == 10000) {
						msg.what = 2;
						msg.obj = info;
					} else {
						msg.what = 2;
						msg.obj = info;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// 发送消息通知UI组件更新界面
				dataHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Both "more" buttons share this listener, which chooses the screen to open by the clicked
	 * view's id.
	 */
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			// 老师列表
			case R.id.iv_teacher_more:
				intent = new Intent(getActivity(), Test2Activity.class);
				startActivity(intent);
				break;
			// 新闻公告列表
			case R.id.iv_news_more:
				intent = new Intent(getActivity(), NewsListActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

}
