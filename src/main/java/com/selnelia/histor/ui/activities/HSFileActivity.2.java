package com.selnelia.histor.ui.activities;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.NaviInfo;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.FileHelper;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100.DiskManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IFileNavi;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.SupportPopupWindow;
import com.selnelia.histor.utils.AudioUtils;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Hosts one file browser per pager page; mFileBrowsers is indexed by pager position, so it must
 * stay in step with mViews.
 */
public class HSFileActivity extends Activity implements IViewChange,
		AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick,
		IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate,
		HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener,
		AppBarLayout.OnOffsetChangedListener {
	private ArrayList<View> mViews = new ArrayList<View>();
	public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<HSFileBrowser>();
	/**
	 * Static, so every instance of this activity shares it; it is compared against string resource
	 * ids such as R.string.h100.
	 */
	public static int currentItem;
	private boolean fromBaby = false;
	private String babyAblumId = "";
	private boolean fromSearch = false;
	private Boolean isSelectAll = false;
	private Boolean isShare = false;

	private int failCount = 0;
	private int cloudCount = 0;

	private String downloadDir = HSApplication.CACHE;
	private int protect_rename_tag = 10000;
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);
	private int delCount = 0;
	private LinearLayout mLinearTopNavi = null;
	private HorizontalScrollView mTopNaviScroll = null;
	private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();


	private DiskBean diskListBean;
	private String diskStatus = null;
	/**
	 * Read once from the application singleton when the activity object is constructed.
	 */
	final List<Map<String, Object>> cloudData = HSApplication.getInstance().getCloudData();
	private boolean isEdit = false;
	private Boolean isDelCancel = false;
	private Boolean isCancelPicShare = false;
	private boolean fromTaskGlance = false;

	private long fileCompleteSize = 0;
	private long filetmpSize = 0;
	private long currentByte = 0;
	private Intent intent;
	private int mirrorCount = 0;
	private int modeType = HSModeType.TimeMode.getModeType();
	private int currentId;
	private String currentPath;
	private int moveTag = 0;
	private boolean isAddedBabyPlu = false;

	@BindView(R.id.linear_new_vertical_operation)
	LinearLayout llNewVerticalOperation;
	private Activity mContext;

	private TextView cancel;
	private View copyLine;
	private FileHelper fileHelper;
	private ImageView imgSortName;
	private ImageView imgSortTime;
	private int inx;
	private View llCopy1;
	private View llDelete1;
	private View llMove1;
	private View llShare1;
	private ImageView mCancel;
	private View mEditFooter;
	private HSViewPager mViewPager;
	private View moveLine;
	private SupportPopupWindow sortPop;
	private TextView tvCopy2;
	private TextView tvCut;
	private TextView tvDelete2;
	private TextView tvDownload2;
	private TextView tvRename;
	private TextView tvShare2;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_music:
			case R.id.iv_music_home:
				AudioUtils.goToPlayActivityIfAlreadyHaveService(HSFileActivity.this);
				break;
			case R.id.iv_back:
				// At the root the pager index goes back to the caller as "currentItem" with
				// RESULT_OK; below the root Back only moves up one folder.
				if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
					intent = new Intent();
					intent.putExtra("currentItem", mViewPager.getCurrentItem());
					HSFileActivity.this.setResult(Activity.RESULT_OK, intent);
					doFinish();
				} else {
					goBack();
				}
				break;
			case R.id.progress_cancel:
				fileHelper.setClose(true);
				mCancel.setVisibility(View.GONE);
				break;
			case R.id.edit:
				setEnabled(false);
				setSortNotEnable();
				llNewVerticalOperation.setVisibility(View.VISIBLE);
				mEditFooter.setVisibility(View.VISIBLE);
				// Swiping is locked while editing so the selection stays on a single page.
				mViewPager.setScroll(false);
				mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
				mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
				// A read-only disk hides delete and move together with their separator lines; any
				// other status, including null, shows them.
				if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
					llDelete1.setVisibility(View.GONE);
					copyLine.setVisibility(View.GONE);
					llMove1.setVisibility(View.GONE);
					moveLine.setVisibility(View.GONE);
				} else {
					llDelete1.setVisibility(View.VISIBLE);
					copyLine.setVisibility(View.VISIBLE);
					llMove1.setVisibility(View.VISIBLE);
					moveLine.setVisibility(View.VISIBLE);
				}
				edit();
				break;

			case R.id.tvCopy2:
			case R.id.llCopy1:
				UmAppUtil.onEventCopy(inx);
				copyTo(R.string.copy_to);
				break;

			case R.id.tvShare2:
			case R.id.llShare1:
			case R.id.llMove1:
				UmAppUtil.onEventShare(inx);
				shareFile();
				break;
			case R.id.cancel:
				// When opened from the baby flow, Cancel closes the whole activity instead of only
				// leaving edit mode.
				if (fromBaby) {
					HSFileActivity.this.finish();
				} else {
					cancel();
				}
				break;
			case R.id.select_all:
				selecAll();
				break;
			case R.id.tvDelete2:
			case R.id.llDelete1:
				UmAppUtil.onEventDelete(inx);
				deleteFile();
				break;

			case R.id.tvDownload2:
				MobclickAgent.onEvent(HSApplication.mContext, "download");
				copyTo(R.string.download);
				break;
			case R.id.tvRename:
				UmAppUtil.onEventRename(inx);
				rename();
				break;
			case R.id.tvCut:
				UmAppUtil.onEventMove(inx);
				cutTo();
				break;
			case R.id.tv_format:
				// Formatting is offered only outside edit mode.
				if (!mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {

					DialogUtil.DiskFormatDialog(HSFileActivity.this, R.string.disk_format,
							getString(R.string.confirm_format_disk_message), R.string.export, R.string.format,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtil.dialog.dismiss();
									// The dialog buttons are told apart by their visible text, so
									// their labels must match R.string.export and R.string.format
									// exactly.
									String str = ((TextView) v).getText().toString();
									if (getString(R.string.export).equals(str)) {
										exportData();
									} else if (getString(R.string.format).equals(str)) {
										DiskManager.getInstance().formatDevice(HSFileActivity.this, diskListBean);
									}
								}
							});
				}
				break;

			case 2131297980:
			case R.id.tv_sort:
				// The popup is built on first use; each later tap toggles it open or closed.
				if (sortPop == null) {
					showSortPop();
				}

				if (sortPop.isShowing()) {
					sortPop.dismiss();
				} else {
					HSFileManager.SortMode mode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
					if (HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP == mode) {
						// The sort icons are refreshed only for tab 0 with the h100 item on a
						// device at V1.10.0 or newer; otherwise they are left as they were.
						if (inx == 0 && (currentItem == R.string.h100)) {
							if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
								imgSortName.setImageResource(R.mipmap.name_up_high);
								imgSortTime.setImageResource(R.mipmap.time_down_normal);
							}
						}
					} else if (HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN == mode) {
						if (inx == 0 && (currentItem == R.string.h100)) {
							if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
								imgSortName.setImageResource(R.mipmap.name_down_high);
								imgSortTime.setImageResource(R.mipmap.time_down_normal);
							}
						}
					} else if (HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN == mode) {
						if (inx == 0 && (currentItem == R.string.h100)) {
							if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
								imgSortTime.setImageResource(R.mipmap.time_down_high);
								imgSortName.setImageResource(R.mipmap.name_up_normal);
							}
						}
					} else if (HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP == mode) {
						if (inx == 0 && (currentItem == R.string.h100)) {
							if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
								imgSortTime.setImageResource(R.mipmap.time_up_high);
								imgSortName.setImageResource(R.mipmap.name_up_normal);
							}
						}
					}
				}
				break;
			case R.id.sort_name:
				// Sort taps do nothing while offline or in edit mode.
				if (HSH100Util.isOffline(mContext) || mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
					break;
				}
				mFileBrowsers.get(mViewPager.getCurrentItem()).sortByName();
				// On tabs 3 and 4 the mode is stored only for devices older than V1.25.0, and the
				// popup stays open for updateSortView to redraw. Other tabs always store ascending
				// by name and close the popup.
				if ((inx == 3) || (inx == 4)) {
					if (!HSH100Util.isSupportVersion(mContext, "V1.25.0")) {
						modeType = HSModeType.NameMode.getModeType();
						mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
					}
					updateSortView();
				} else {
					modeType = HSModeType.NameMode.getModeType();
					mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
					sortPop.dismiss();
				}
				break;
			case R.id.sort_time:
				if (HSH100Util.isOffline(mContext) || mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
					break;
				}
				mFileBrowsers.get(mViewPager.getCurrentItem()).sortTime();
				// Same split as sorting by name, but the stored default is newest first.
				if ((inx == 3) || (inx == 4)) {
					if (!HSH100Util.isSupportVersion(mContext, "V1.25.0")) {
						modeType = HSModeType.TimeMode.getModeType();
						mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
					}
					updateSortView();
				} else {
					modeType = HSModeType.TimeMode.getModeType();
					mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
					sortPop.dismiss();
				}
				break;
			case R.id.tv_search:
				UmAppUtil.onEventSearch(UmAppUtil.getValByInx(inx));
				// Maps the tab index to the search device type: tab 0 gives 4, and every other tab
				// shifts down by one, so tab 2 gives 1.
				int deviceType = (inx == 0) ? 4 : inx - 1;
				ToolUtils.startSearchActivity(HSFileActivity.this, MainActivitySecondVer.mDeviceList, getCurrentPath(), deviceType);
				break;
			default:
				break;
			}
		}
	};

	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// getCount equals mViews.size(), so the position is always in range and the modulo
			// leaves it unchanged. The view itself is returned as the page key, which
			// isViewFromObject relies on.
			container.addView(mViews.get(position % mViews.size()), 0);
			return mViews.get(position % mViews.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position % mViews.size()));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	IFileNavi fileNavi = new IFileNavi() {
		@Override
		public void setNaviPath() {
			// Only the h100 browser refreshes currentPath here. Other pages push whatever path was
			// last stored.
			if (currentId == R.string.h100) {
				currentPath = ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
			}
			addToNaviList(currentPath);
		}
	};

	private ArgbEvaluator evaluator = new ArgbEvaluator();
	private int textColor = 0;

}
