/*
 * Shows one news category as a paged, pull-to-refresh list inside a fragment. onCreateView reads
 * "cname" and "path" from the arguments, and initData fetches page 1 over FinalHttp. puttolistview
 * parses that response with JsonUtils, replaces Newslist and records lastupdate. Pulling up at the
 * end runs onLoadMore and initMoreData, which request the next page and append it through
 * addtolistview; a failed request rolls page back. lazyLoad reloads page 1 when the fragment
 * becomes visible more than 120 seconds after the last full load. ItemAdapter renders Newslist,
 * and tapping a row opens News_Content_Activity with that item's fields.
 */
package com.e23.jinannews.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.e23.jinannews.Constants;
import com.e23.jinannews.R;
import com.e23.jinannews.activity.News_Content_Activity;
import com.e23.jinannews.model.News_Model;
import com.e23.jinannews.utils.JsonUtils;
import com.e23.jinannews.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 * Registered as the XListView listener, so the list calls onRefresh on pull-down and onLoadMore on
 * pull-up.
 */
public class newslist extends Fragment implements
		XListView.IXListViewListener {
	private LayoutInflater inflater;
	private Context context;
	private View rootView;
	private XListView NewsListView;
	private ItemAdapter itemadapter;
	private FinalHttp fh = new FinalHttp();
	/**
	 * Images are cached in memory and on disk, and EXIF orientation is applied when decoding.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.build();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private RelativeLayout refreshing;
	/**
	 * Backing data for ItemAdapter; both getView and the row click handler index into it by
	 * position.
	 */
	private List<News_Model> Newslist = new ArrayList<News_Model>();
	/**
	 * Last page requested: set to 1 by initData, raised before each load-more request and lowered
	 * again if that request fails.
	 */
	private int page = 1;
	/**
	 * Time of the last successful full load, in Unix seconds; starting at 0 lets the first
	 * lazyLoad pass its 120-second check.
	 */
	private int lastupdate = 0;
	/**
	 * Holds only the most recently parsed page and is overwritten by each response.
	 */
	private List<News_Model> nlist = new ArrayList<News_Model>();
	private String cname;
	private String path = "";
	/**
	 * Set from setUserVisibleHint; lazyLoad runs only while this and isViewCreated are both true.
	 */
	private boolean isVisible = false;
	private TextView loadmoretxt;
	private ProgressBar loadmoreprogressbar;
	/**
	 * Guards lazyLoad, since the visibility hint can arrive before the views exist.
	 */
	private boolean isViewCreated = false;
	/**
	 * Value returned by the list's touch listener; while true, touches are consumed before the
	 * list sees them.
	 */
	boolean canscroll = false;

	/**
	 * findviewbyid must run before lazyLoad, because lazyLoad uses refreshing. The arguments must
	 * carry "cname" and "path"; without arguments getArguments returns null and this throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		context = this.getActivity();
		rootView = inflater.inflate(R.layout.newslist, container, false);
		// Response bodies are decoded as GBK before being handed to the JSON parser.
		fh.configCharset("gbk");
		findviewbyid();
		cname = this.getArguments().getString("cname");
		path = this.getArguments().getString("path");
		itemadapter = new ItemAdapter(context);
		isViewCreated = true;
		initData(this.path, true, "");
		lazyLoad();
		return rootView;
	}

	/**
	 * Tracks visibility from the host pager and tries a reload each time the fragment becomes
	 * visible.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (this.getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	/**
	 * Example: with lastupdate at 1000 and the clock at 1100, the difference is 100, so nothing
	 * happens; at 1121 it is 121, so the overlay shows and page 1 is fetched again.
	 */
	private void lazyLoad() {
		if (isViewCreated && isVisible
				&& System.currentTimeMillis() / 1000 - lastupdate > 120) {
			refreshing.setVisibility(View.VISIBLE);
			initData(this.path, true, "");
		}
	}

	/**
	 * Ends the pull-down and pull-up states and hides the overlay, so no progress indicator stays
	 * up after a request finishes.
	 */
	private void onLoad() {
		refreshing.setVisibility(View.GONE);
		NewsListView.stopRefresh();
		NewsListView.stopLoadMore();
		NewsListView.setRefreshTime("");
	}

	@Override
	public void onLoadMore() {
		this.initMoreData();
	}

	/**
	 * The URL is built from the path field and page, giving "<path>/1_json.html" here. On success
	 * the result goes to puttolistview with cache false, so it replaces the list; a parse error
	 * only clears the progress state.
	 */
	private void initData(final String cateid, final boolean updated,
			String result) {
		page = 1;
		String url = "http://m.newsportal.example/" + path + "/" + page + "_json.html";
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					puttolistview(t.toString(), false, cname);
				} catch (JSONException e) {
					onLoad();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				onLoad();
				Toast.makeText(context, "网络通讯异常", Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * The footer is inflated with no parent; initMoreData and addtolistview update its text and
	 * progress bar.
	 */
	@SuppressLint("InflateParams")
	private void findviewbyid() {
		NewsListView = (XListView) rootView.findViewById(R.id.NewsListView);
		NewsListView.setDividerHeight(0);
		NewsListView.setPullLoadEnable(true);
		NewsListView.setXListViewListener(this);
		// Returning true consumes the touch and bypasses the list's own scrolling. Every ACTION_UP
		// resets canscroll, so a block lasts at most one gesture.
		NewsListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					canscroll = false;
				}
				return canscroll;
			}
		});
		refreshing = (RelativeLayout) rootView.findViewById(R.id.refreshing);

		View footer = inflater.inflate(R.layout.footer, null);
		loadmoretxt = (TextView) footer.findViewById(R.id.loadmoretxt);
		loadmoreprogressbar = (ProgressBar) footer
				.findViewById(R.id.loadmoreprogressbar);
	}

	/**
	 * Starts the Baidu statistics page timer named by cname; onPause ends the same page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), cname);
	}

	/**
	 * With cache false the list is cleared and lastupdate restamped; with cache true new items are
	 * appended and the overlay is left alone. An empty page leaves the list and lastupdate
	 * untouched.
	 */
	public void puttolistview(String result, boolean cache, final String catid)
			throws JSONException {
		nlist = JsonUtils.parseJsonBackStr(result);
		if (nlist.size() > 0) {
			// A non-cache load replaces the list instead of appending to it. page is reset to 1 by
			// initData, so paging restarts too.
			if (!cache) {
				if (this.Newslist != null) {
					this.Newslist.clear();
				}
				lastupdate = (int) (System.currentTimeMillis() / 1000);
			}
			this.Newslist.addAll(nlist);
			if (nlist.size() > 0) {
				// The adapter and click listener are set again after every successful load; the
				// listener reads the Newslist field, so it always sees the current items.
				this.NewsListView.setAdapter(itemadapter);
				this.itemadapter.notifyDataSetChanged();
				if (!cache) {
					refreshing.setVisibility(View.GONE);
				}
				this.onLoad();
				NewsListView.setFooterText(context
						.getString(R.string.pulluploadmore));
				this.NewsListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The id comes from ItemAdapter.getItemId, which is the position
								// in Newslist, so header rows do not shift it; ListView reports -1
								// for header and footer rows, and those are skipped.
								if (id > -1) {
									News_Model news = Newslist.get((int) id);
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											News_Content_Activity.class);
									intent.putExtra("newsid", news.getId());
									intent.putExtra("title", news.getTitle());
									intent.putExtra("cname", cname);
									intent.putExtra("url", news.getUrl());
									intent.putExtra("thumb", news.getThumb());
									intent.putExtra("description",
											news.getDescription());
									startActivity(intent);
								}
							}
						});

			}
		}
	}

	/**
	 * Example: after initData page is 1, so this fetches page 2; if that fails page drops back to
	 * 1 and the next pull asks for page 2 again.
	 */
	private void initMoreData() {
		loadmoretxt.setText(R.string.loadmoretxtb);
		loadmoreprogressbar.setVisibility(View.VISIBLE);
		page += 1;
		String url = "http://m.newsportal.example/" + path + "/" + page + "_json.html";

		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				addtolistview(t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				page -= 1;
				onLoad();
				Toast.makeText(context, "网络通讯异常", Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * An empty page keeps the incremented page number and switches the footer to the no-more-data
	 * text; otherwise items are appended after the current ones.
	 */
	private void addtolistview(String morestr) {
		nlist = JsonUtils.parseJsonBackStr(morestr);
		if (nlist.size() == 0) {
			onLoad();
			NewsListView.setFooterText(context.getString(R.string.nomoredata));
		} else {
			this.Newslist.addAll(nlist);
			if (this.itemadapter != null) {
				this.itemadapter.notifyDataSetChanged();
			}
			loadmoretxt.setText(R.string.loadmoretxta);
			loadmoreprogressbar.setVisibility(View.GONE);
			onLoad();
		}
	}

	/**
	 * Clearing the data means a recreated view starts empty; onCreateView then fetches page 1
	 * again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (this.Newslist != null) {
			this.Newslist.clear();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), cname);
	}

	@Override
	public boolean getUserVisibleHint() {
		return super.getUserVisibleHint();
	}

	/**
	 * The overlay is hidden here because the list's own header already shows pull-to-refresh
	 * progress.
	 */
	@Override
	public void onRefresh() {
		refreshing.setVisibility(View.GONE);
		initData(this.path, true, "");
	}

	/**
	 * Reads the fragment's Newslist directly instead of holding its own copy.
	 */
	private class ItemAdapter extends BaseAdapter {
		private Context context = null;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public ItemAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return Newslist.size();
		}

		/**
		 * Returns the position rather than the news item; callers look items up in Newslist
		 * themselves.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep the visibility from their last item, so every part is made visible
		 * first and then hidden according to this item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			News_Model news = Newslist.get(position);
			ViewHolder holder = null;
			View view = convertView;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.newslist_item, parent, false);
				holder = new ViewHolder();
				holder.bottomlayout = (LinearLayout) view
						.findViewById(R.id.bottomlayout);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.processtime = (TextView) view
						.findViewById(R.id.processtime);
				holder.newsimg = (ImageView) view.findViewById(R.id.newsimg);
				holder.imgslayout = (LinearLayout) view
						.findViewById(R.id.imgslayout);
				holder.img1 = (ImageView) view.findViewById(R.id.img1);
				holder.img2 = (ImageView) view.findViewById(R.id.img2);
				holder.img3 = (ImageView) view.findViewById(R.id.img3);
				holder.copyfrom = (TextView) view.findViewById(R.id.copyfrom);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setVisibility(View.VISIBLE);
			holder.newsimg.setVisibility(View.VISIBLE);
			holder.imgslayout.setVisibility(View.VISIBLE);
			holder.bottomlayout.setVisibility(View.VISIBLE);
			holder.title.setText(news.getTitle());
			holder.title.setSingleLine(false);
			holder.title.setMaxLines(2);
			holder.copyfrom.setText(news.getCopyfrom());
			holder.processtime.setText(news.getInputtime());

			// With fewer than three images the row shows the single thumbnail, or no image when
			// the thumbnail string is empty.
			if (news.getImages().size() < 3) {
				holder.imgslayout.setVisibility(View.GONE);
				if (news.getThumb().equals("")) {
					holder.newsimg.setVisibility(View.GONE);
				} else {
					holder.newsimg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(news.getThumb(), holder.newsimg,
							options, animateFirstListener);
				}
			}
			// 图组新闻
			if (news.getImages().size() == 3) {
				holder.newsimg.setVisibility(View.GONE);
				// Example: with s_width 720, w is (720 - 24) / 3 = 232 and h is (int) 162.4 = 162,
				// so each of the three images is 232 by 162.
				int w = (Constants.Config.s_width - 24) / 3;
				int h = (int) (w * 0.7);
				ViewGroup.LayoutParams params = holder.img1.getLayoutParams(); // 获取其布局参数
				params.height = h;
				params.width = w;
				holder.img1.setLayoutParams(params);
				imageLoader.displayImage(news.getImages().get(0).getUrl(),
						holder.img1, options, animateFirstListener);
				params = holder.img2.getLayoutParams(); // 获取其布局参数
				params.height = h;
				params.width = w;
				holder.img2.setLayoutParams(params);
				imageLoader.displayImage(news.getImages().get(1).getUrl(),
						holder.img2, options, animateFirstListener);
				params = holder.img3.getLayoutParams(); // 获取其布局参数
				params.height = h;
				params.width = w;
				holder.img3.setLayoutParams(params);
				imageLoader.displayImage(news.getImages().get(2).getUrl(),
						holder.img3, options, animateFirstListener);
			}
			return view;
		}

		private class ViewHolder {
			public LinearLayout bottomlayout;
			public TextView title;
			public ImageView newsimg;
			public TextView processtime;
			public LinearLayout imgslayout;
			public ImageView img1;
			public ImageView img2;
			public ImageView img3;
			public TextView copyfrom;
		}

	}

	/**
	 * The URI set is static, so it is shared by every adapter; an image fades in over 500 ms only
	 * the first time its URI is shown, and later binds show it at once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
