/*
 * A home-screen service tile that inflates its own layout, shows a Model's icon, title, optional
 * hint and home tag, and in edit mode shows an add or delete button. A tap does nothing while
 * editing, on a fast repeat tap, or when CMDeviceUtils reports a launch update. Otherwise
 * clickAction looks up the Model's classficationType in the menu map from LocalDataProvider and
 * opens the matching screen. The chained setters must run before initDatas, which reads their
 * fields, and initDatas must run before any tap, since clickAction reads model.
 */
package com.cm.sjy.ui.home.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.ui.backup.contact.ContactMainActivity;
import com.cm.sjy.ui.bt.BtMainActivity;
import com.cm.sjy.ui.label.LabelActivity;
import com.cm.sjy.ui.musicplaylist.MPLAllListFragment;
import com.cm.sjy.ui.photoalbum.PhotoAlbumActivity;
import com.cm.sjy.ui.photoalbum.PhotoAlbumMainFragment;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.safetybox.SafetyBoxActivity;
import com.cm.sjy.ui.webtopdf.WebToPDFTaskListFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HomeServiceItem extends FrameLayout {

	@ViewInject(R.id.item_icon)
	ImageView item_icon;
	@ViewInject(R.id.item_title)
	TextView item_title;
	@ViewInject(R.id.home_tag)
	TextView home_tag;
	@ViewInject(R.id.item_desc)
	TextView item_desc;
	@ViewInject(R.id.control_btn)
	ImageButton control_btn;


	/**
	 * Read in two places: the click listener ignores taps while it is true, and initDatas uses it
	 * to decide whether the control button can show.
	 */
	private boolean isEditModel = false;
	/**
	 * Only matters in edit mode, where it picks the delete icon (true) or the add icon (false).
	 */
	private boolean canMove = false;

	Model model;
	/**
	 * In movable edit mode the delete button shows only when this is above 1, so the last
	 * remaining tile cannot offer delete: 1 hides it, 2 shows it.
	 */
	private int adapterSize;

	/**
	 * Unlike the other constructors, this one never calls init, so no layout is inflated, no views
	 * are injected and no click listener is set.
	 */
	public HomeServiceItem(Context context) {
		super(context);
	}

	/**
	 * Passes defStyle 0 to the three-argument constructor, which runs init.
	 */
	public HomeServiceItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeServiceItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		// Inflates into this FrameLayout, so the ids named in the @ViewInject fields must exist in
		// this layout for the next line to bind them.
		this.inflate(context, R.layout.home_view_server_item, this);

		x.view().inject(this);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEditModel) {
					return;
				}

				// The fast-double-click check is keyed by the view id.
				if (ViewClickUtil.isFastDoubleClick(v.getId())) {
					return;
				}

				// Casts the context, so the tile must sit inside a BaseSupportActivity.
				if(CMDeviceUtils.isSupportLaunchUpdate((BaseSupportActivity)getContext())){
					//恢复出厂设置或者更新的时候不运行用户进一步操作
					return;
				}

				clickAction();
			}


		});
	}

	public HomeServiceItem setEditModel(boolean isEditModel) {
		this.isEditModel = isEditModel;
		return this;
	}

	public HomeServiceItem setCanMove(boolean canMove) {
		this.canMove = canMove;
		return this;
	}

	public HomeServiceItem setAdapterSize(int adapterSize) {
		this.adapterSize = adapterSize;
		return this;
	}

	/**
	 * Keeps the item for clickAction and getModel; a null item fails on the first field read.
	 */
	public void initDatas(final Model item) {
		this.model = item;
		item_icon.setImageResource(item.mDrawable);
		item_title.setText(item.mTitleName);
		item_desc.setText(item.mTitleHint);
		// The hint line is hidden when the hint is null or empty.
		MethodUtils.setVisible(item_desc, !StringUtils.isEmptyOrNull(item.mTitleHint));
		MethodUtils.setVisible(home_tag, item.isShowHome);

		if (isEditModel) {
			if (canMove) {
				control_btn.setImageResource(R.drawable.home_service_del);
				// Example: with adapterSize 3 the delete button shows; with 1 it is hidden.
				MethodUtils.setVisible(control_btn, !(adapterSize <= 1));
			} else {
				// Outside movable mode, tiles already on the home screen get no button, and all
				// other tiles get the add button.
				if (item.isShowHome) {
					MethodUtils.setVisible(control_btn, false);
				} else {
					control_btn.setImageResource(R.drawable.home_service_add);
					MethodUtils.setVisible(control_btn, true);
				}
			}

		} else {
			MethodUtils.setVisible(control_btn, false);
		}
	}

	private void clickAction() {
		// The map is keyed by classification type; a type missing from it gets the "not available"
		// toast and opens nothing.
		Map<Integer, ClassficationBean> fileList = LocalDataProvider.getInstance().loadHomeSeverMenus();
		ClassficationBean classficationBean = fileList.get(model.classficationType);
		if (classficationBean == null) {
			MethodUtils.showToast(getContext(), R.string.now_not_achieve);
			return;
		}
		// Types 0 to 3, 6, 19 and 8022 all pass the bean to startPageActivity; 28, 20, 43, 52 and 53
		// open their own pages and never use it. Any other type that is in the map does nothing.
		if (model.classficationType == 24) {
			// Type 24 first checks for BT support; without it the device update prompt shows and
			// no page opens.
			MethodUtils.onUMengEvent(getContext(), "EVENT_332");
			LogUtils.i("智能下载");
			//这里需要判断是否支持BT功能
			boolean isSupportBT = CMDeviceUtils.isSupportBT();
			if (!isSupportBT) {
				CMDeviceUtils.deviceNeedUpdate(getContext());
				return;
			}
			startPageActivity(classficationBean, BtMainActivity.class);
		} else if (model.classficationType == 6) {
			LogUtils.i("标签");
			MethodUtils.onUMengEvent(getContext(), "EVENT_322");
			startPageActivity(classficationBean, LabelActivity.class);
		} else if (model.classficationType == 8022) {
			LogUtils.i("收藏");
			MethodUtils.onUMengEvent(getContext(), "EVENT_321");
			startPageActivity(classficationBean, RemoteFileActivity.class);
		} else if (model.classficationType == 19) {
			startPageActivity(classficationBean, RemoteFileActivity.class);
		} else if (model.classficationType == 28) {
			LogUtils.i("私密空间");
			MethodUtils.onUMengEvent(getContext(), "EVENT_323");
			SafetyBoxActivity.startActivityToOpen(getContext(), false);
		} else if (model.classficationType == 20) {
			LogUtils.i("通讯录");
			// The contacts page opens only from the permission callback, so it starts only if the
			// permission check calls back.
			ContactMainActivity.checkContactRxPermissions((BaseSupportActivity)getContext(), () ->
					ContactMainActivity.startActivity(getContext()));

		} else if (model.classficationType == 43) {
			LogUtils.i("相册");
			PhotoAlbumActivity.starActivity(getContext(), PhotoAlbumMainFragment.class.getName());
		} else if (model.classficationType == 0) {
			LogUtils.i("图片");
			MethodUtils.onUMengEvent(getContext(), "EVENT_317");
			startPageActivity(classficationBean, RemoteFileActivity.class);
		} else if (model.classficationType == 1) {
			LogUtils.i("视频");
			MethodUtils.onUMengEvent(getContext(), "EVENT_318");
			startPageActivity(classficationBean, RemoteFileActivity.class);
		} else if (model.classficationType == 2) {
			LogUtils.i("音频");
			MethodUtils.onUMengEvent(getContext(), "EVENT_319");
			startPageActivity(classficationBean, RemoteFileActivity.class);
		} else if (model.classficationType == 3) {
			LogUtils.i("文档");
			MethodUtils.onUMengEvent(getContext(), "EVENT_320");
			startPageActivity(classficationBean, RemoteFileActivity.class);
		} else if (model.classficationType == 52) {
			LogUtils.i("网页转PDF");

			// Types 52 and 53 cast the context to SupportActivity and open their fragment through
			// NormalBaseActivity.
			NormalBaseActivity.startActivity((SupportActivity)getContext(), WebToPDFTaskListFragment.newInstance(), false);
		}else if (model.classficationType == 53) {
			LogUtils.i("去歌单");
			NormalBaseActivity.startActivity((SupportActivity)getContext(), MPLAllListFragment.newInstance(), false);
		}
	}

	/**
	 * Puts the bean in the extras under "getFileListFromClassType", which the opened activity
	 * reads; clickAction returns before this on a missing bean, so from there it is never null.
	 */
	private void startPageActivity(ClassficationBean classficationBean, Class<?> cls) {
		Intent intent = new Intent(getContext(), cls);
		if (classficationBean != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("getFileListFromClassType", classficationBean);
			intent.putExtras(bundle);
		}
		getContext().startActivity(intent);
	}

	public Model getModel() {
		return model;
	}

	/**
	 * Plain data for one tile; classficationType selects both the map entry and the click route.
	 */
	public static class Model {
		public int classficationType;
		public int mDrawable;
		public String mTitleName;
		public String mTitleHint;
		public boolean isShowHome;

		public Model(int classficationType, int mDrawable, final String mTitleName, final String mTitleHint, final boolean isShowHome) {
			this.classficationType = classficationType;
			this.mDrawable = mDrawable;
			this.mTitleName = mTitleName;
			this.mTitleHint = mTitleHint;
			this.isShowHome = isShowHome;
		}

		/**
		 * Equality compares only classficationType: Model(6, a, "x", …) equals Model(6, b, "y",
		 * …), so list searches match tiles by type alone.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Model other = (Model) obj;

			if (other.classficationType != classficationType) {
				return false;
			}
			return true;
		}
	}
}
