package com.selnelia.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.google.android.material.appbar.AppBarLayout;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.HSTypeResource;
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
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100DocBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100ImageBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100MusicBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100VideoBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IDocBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IImageBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IMusicBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IVideoBrowser;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import java.util.ArrayList;
import java.util.List;

public class HSFileActivity extends Activity implements IViewChange, AllIView,
		IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick,
		OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate,
		HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener, AppBarLayout.OnOffsetChangedListener {
	private List<HSFileItemForOperation> fileItemsList;
	private boolean h100IsNewVersion;
	private boolean h90Device;

	private View rlDiskStatus;

	private TextView tvFileType;
	private TextView tvFormat;
	private DiskBean diskListBean;
	private String diskStatus;
	private ArrayList<View> mViews = new ArrayList<>();

	private TextView tvTitle, bigTitle;

	public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
	private View llShare1;
	private View shareLine;
	HSFileItem fileItem;

	public static int currentItem;

	private HSH100DocBrowser mH100DocBrowser;
	private HSH100FileBrowser mH100FileBrowser;
	private HSH100IAllBrowser mH100IAllBrowser;
	private HSH100IDocBrowser mH100IDocBrowser;
	private HSH100IImageBrowser mH100IImageBrowser;
	private HSH100IMusicBrowser mH100IMusicBrowser;
	private HSH100IVideoBrowser mH100IVideoBrowser;
	private HSH100ImageBrowser mH100ImageBrowser;
	private HSH100MusicBrowser mH100MusicBrowser;
	private HSH100VideoBrowser mH100VideoBrowser;
	private HSViewPager mViewPager;

	@BindView(R.id.rl_video_header)
	RelativeLayout rlHeader;
	@BindView(2131297944)
	TextView tvMove3;

	private String titleString = "";
	private boolean fromSearch;
	private TextView search;
	private int inx;
	private boolean fromTaskGlance;
	private TextView cancel;
	IFileNavi fileNavi;

	/**
	 * Rebuilds the browser list for the tab in inx (0 to 4): each entry in mDeviceList equal to
	 * R.string.h100 adds one browser, and each browser's view is appended to mViews in the same
	 * order. Any other inx adds no browser and sets an empty title.
	 */
	private void initData() {
		mFileBrowsers.clear();
		Intent intent = getIntent();
		fromTaskGlance = intent.getBooleanExtra("fromTaskGlance", false);
		// 没有设备列表时默认加入H100
		if (MainActivitySecondVer.mDeviceList == null) {
			MainActivitySecondVer.mDeviceList = new ArrayList<>();
			MainActivitySecondVer.mDeviceList.add(R.string.h100);
		}
		// 按当前tab创建对应的浏览器
		switch (inx) {
			case 0:
				titleString = getString(R.string.all);
				search.setText(R.string.search_all_file);
				llShare1.setVisibility(View.GONE);
				// Every added browser goes into mFileBrowsers and mViews together, so
				// mViewPager.getCurrentItem() can index mFileBrowsers directly; keep the two lists
				// aligned when adding a branch.
				for (int i = 0; i < MainActivitySecondVer.mDeviceList.size(); i++) {
					if (MainActivitySecondVer.mDeviceList.get(i) == R.string.h100) {
						if (h100IsNewVersion) {
							if (fromTaskGlance || fromSearch) {
								// parentDir is the last path segment of TEMP_PATH; for example,
								// "/a/b/tmp" gives "tmp". String.split drops trailing empty
								// strings, so a trailing slash still yields "tmp".
								String tempDir = HSApplication.TEMP_PATH;
								String[] dirs = tempDir.split("/");
								String parentDir = dirs[dirs.length - 1];
								// If fromSearch and fromTaskGlance are both set, search wins.
								if (fromSearch) {
									mH100IAllBrowser = new HSH100IAllBrowser(this,
											true, false, false, parentDir);
								} else if (fromTaskGlance) {
									mH100IAllBrowser = new HSH100IAllBrowser(this,
											false, false, true, parentDir);
								} else {
									mH100IAllBrowser = new HSH100IAllBrowser(this,
											false, true, false, parentDir);
								}
								// The root, the current path and the navigation entry are all set
								// to TEMP_PATH, so browsing starts inside the temp folder.
								mH100IAllBrowser.
										setRootPath(tempDir);
								mH100IAllBrowser.setBTStatue(true);
								mH100IAllBrowser.setCurrentPath(HSApplication.TEMP_PATH);
								addToNaviList(HSApplication.TEMP_PATH);

							} else {
								mH100IAllBrowser = new HSH100IAllBrowser(
										this);
							}
							mH100IAllBrowser.setFileNavi(fileNavi);
							mFileBrowsers.add(mH100IAllBrowser);
							mViews.add(mH100IAllBrowser.getView());

						} else {
							mH100FileBrowser = new HSH100FileBrowser(this);
							mH100FileBrowser.setFileNavi(fileNavi);
							mFileBrowsers.add(mH100FileBrowser);
							mViews.add(mH100FileBrowser.getView());

						}
					}
				}
				break;
			case 1:
				titleString = getString(R.string.img);
				search.setText(R.string.search_photos);
				llShare1.setVisibility(View.VISIBLE);
				for (int i = 0; i < MainActivitySecondVer.mDeviceList.size(); i++) {
					if (MainActivitySecondVer.mDeviceList.get(i) == R.string.h100) {
						if (h100IsNewVersion) {
							mH100IImageBrowser = new HSH100IImageBrowser(
									this, HSFileManager.FileTypeFilter.H_PICTURE, "0000",false);
							mFileBrowsers.add(mH100IImageBrowser);
							mViews.add(mH100IImageBrowser.getView());

						} else {
							mH100ImageBrowser = new HSH100ImageBrowser(this);
							mFileBrowsers.add(mH100ImageBrowser);
							mViews.add(mH100ImageBrowser.getView());
						}
					}
				}
				break;
			case 2:
				// Only the video tab hides rlHeader.
				rlHeader.setVisibility(View.GONE);
				titleString = getString(R.string.video);
				search.setText(R.string.search_videos);
				llShare1.setVisibility(View.GONE);
				for (int i = 0; i < MainActivitySecondVer.mDeviceList.size(); i++) {
					if (MainActivitySecondVer.mDeviceList.get(i) == R.string.h100) {
						// H90 devices and new H100 firmware both use the H100I video browser; only
						// old H100 firmware uses HSH100VideoBrowser.
						if (h90Device) {
							//H90
							mH100IVideoBrowser = new HSH100IVideoBrowser(this);
							mFileBrowsers.add(mH100IVideoBrowser);
							mViews.add(mH100IVideoBrowser.getView());
						} else if (h100IsNewVersion) {
							mH100IVideoBrowser = new HSH100IVideoBrowser(
									this);
							mFileBrowsers.add(mH100IVideoBrowser);
							mViews.add(mH100IVideoBrowser.getView());
						} else {
							mH100VideoBrowser = new HSH100VideoBrowser(this);
							mFileBrowsers.add(mH100VideoBrowser);
							mViews.add(mH100VideoBrowser.getView());
						}
					}
				}
				break;
			case 3:
				titleString = getString(R.string.audio);
				search.setText(R.string.search_audio);
				llShare1.setVisibility(View.GONE);
				for (int i = 0; i < MainActivitySecondVer.mDeviceList.size(); i++) {
					if (MainActivitySecondVer.mDeviceList.get(i) == R.string.h100) {
						if (h90Device) {
							//H90
							mH100IMusicBrowser = new HSH100IMusicBrowser(this);
							mFileBrowsers.add(mH100IMusicBrowser);
							mViews.add(mH100IMusicBrowser.getView());
						} else if (h100IsNewVersion) {
							mH100IMusicBrowser = new HSH100IMusicBrowser(
									this);
							mFileBrowsers.add(mH100IMusicBrowser);
							mViews.add(mH100IMusicBrowser.getView());
						} else {
							mH100MusicBrowser = new HSH100MusicBrowser(this);
							mFileBrowsers.add(mH100MusicBrowser);
							mViews.add(mH100MusicBrowser.getView());
						}
					}
				}
				break;
			case 4:
				titleString = getString(R.string.doc);
				search.setText(R.string.search_documents);
				llShare1.setVisibility(View.GONE);
				for (int i = 0; i < MainActivitySecondVer.mDeviceList.size(); i++) {
					if (MainActivitySecondVer.mDeviceList.get(i) == R.string.h100) {
						if (h90Device) {
							//H90
							mH100IDocBrowser = new HSH100IDocBrowser(this);
							mFileBrowsers.add(mH100IDocBrowser);
							mViews.add(mH100IDocBrowser.getView());
						} else if (h100IsNewVersion) {
							mH100IDocBrowser = new HSH100IDocBrowser(this);
							mFileBrowsers.add(mH100IDocBrowser);
							mViews.add(mH100IDocBrowser.getView());
						} else {
							mH100DocBrowser = new HSH100DocBrowser(this);
							mFileBrowsers.add(mH100DocBrowser);
							mViews.add(mH100DocBrowser.getView());
						}
					}
				}
				break;

			default:
				break;
		}
		refreshTitle(titleString);
	}

	private void refreshTitle(String titleString) {
		tvTitle.setText(titleString);
		bigTitle.setText(titleString);
	}

	/**
	 * The share row and its divider show only on the image (1) and video (2) tabs.
	 */
	private void setGrayView() {
		if (inx == 1 || inx == 2) {
			llShare1.setVisibility(View.VISIBLE);
			shareLine.setVisibility(View.VISIBLE);
		} else {
			llShare1.setVisibility(View.GONE);
			shareLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void sendDiskBean(DiskBean diskBean) {
		diskListBean = diskBean;
		tvFileType.setText(HSFileUtil.formatFromSize(diskBean.getUsed()) + "/"
				+ HSFileUtil.formatFromSize(diskBean.getTotal_space()));
		String status = diskBean.getStatus();
		diskStatus = status;
		if (Constants.DISK_STATUS_ONLY_READ.equals(status)) {
			rlDiskStatus.setVisibility(HSApplication.isExport ? View.GONE
					: View.VISIBLE);
			HSDeviceInfo device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
			String userName = device.getUserName();
			if ("admin".equals(userName) || "".equals(userName)) {
				tvFormat.setVisibility(View.VISIBLE);
			}else {
				tvFormat.setVisibility(View.GONE);
			}
		} else {
			rlDiskStatus.setVisibility(View.GONE);
		}
	}

	// 设备更多---------------------------------------------------------------------
	@Override
	public void diskMoreOnClick(final DiskBean diskBean, final View view) {
		diskListBean = diskBean;
		String status = diskBean.getStatus();
		final boolean isWhole;
		String content = "";
		int external_disk = diskBean.getExternal_disk();
		if (external_disk == 0) {
			isWhole = true;
			content = getString(R.string.format_message_for_format_string, StringUtil.getHDiskName(this,diskBean));
		} else {
			isWhole = false;
			content = getString(R.string.format_message_for_format_string, StringUtil.getHDiskName(this,diskBean));
		}
		int rightBtnText;
		// On a read-only disk the right button becomes "export" instead of "cancel".
		if (Constants.DISK_STATUS_ONLY_READ.equals(status)) {
			rightBtnText = R.string.export;
		} else {
			rightBtnText = R.string.cancel;
		}
		DialogUtil.DiskFormatDialog(this,
				R.string.disk_format, content,
				rightBtnText, R.string.format, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DiskBean diskBean1 = diskBean;
						DialogUtil.dialog.dismiss();
						// The pressed button is identified by comparing its text with the
						// localized strings, so these labels must stay equal to the resources
						// passed to the dialog.
						String clickType = ((TextView) v).getText().toString();
						if (getString(R.string.export).equals(clickType)) {
							// 导出数据
							exportData();
						} else if (getString(R.string.format).equals(
								clickType)) {
							// 格式化
							((TextView) view.findViewById(R.id.tvMoreOperate)).setText(R.string.formatting);
							// The row is relabelled "formatting" and disabled before the request
							// so it cannot be started twice.
							view.setEnabled(false);
							// 开始格式化
							DiskManager.getInstance()
									.formatDisk(
											HSFileActivity.this,
											isWhole,
											diskBean1,
											new DiskManager.FormatCallback() {
												@Override
												public void onFormatSuccess() {
													ToastUtil
															.showShortToast(R.string.formatting_success);
													// The page browser is cast by firmware type. With
													// h100IsNewVersion it must be an
													// HSH100AllBaseBrowser, otherwise an
													// HSH100FileBrowser, or the cast throws.
													if (h100IsNewVersion) {
														HSH100AllBaseBrowser hsBaseBrowser = (HSH100AllBaseBrowser) mFileBrowsers
																.get(mViewPager
																		.getCurrentItem());
														hsBaseBrowser
																.loadDiskData();

													} else {
														HSH100FileBrowser fileBrowser = (HSH100FileBrowser) mFileBrowsers
																.get(mViewPager
																		.getCurrentItem());
														fileBrowser
																.loadDiskData();
													}
												}

												@Override
												public void onFormatFail(int errorCode) {
													// For -5018 only the toast is shown; the row stays
													// disabled and labelled "formatting". Other codes
													// restore the row before showing the failure toast.
													if (errorCode == -5018) {
														ToastUtil
																.showShortToast(R.string.format_type_c);
													} else {
														view.setEnabled(true);
														((TextView) view.findViewById(R.id.tvMoreOperate)).setText(R.string.format);
														ToastUtil
																.showShortToast(StringDeviceUitl.getStringByDevice(R.string.formatting_fail_h100, -1));
													}
												}
											});
						}
					}
				});
	}

	// 安全移除------------------------------------------------------------------------------------------------

	@Override
	public void sendDiskList(final List<? extends DiskBean> diskList, DiskBean diskBean) {

		final DiskBean diskBean1 = diskBean;

		DialogUtil.showOperateDialog(HSFileActivity.this,
				new String[]{getString(R.string.safe_withdrawing),
						getString(R.string.cancel)}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dialog.dismiss();
						String clickString = ((TextView) v).getText()
								.toString();

						if (getString(R.string.safe_withdrawing).equals(
								clickString)) {
							// 安全移除
							DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int i) {
									dialog.dismiss();
									// 找出同类型的磁盘
									String diskType = diskBean1.getDisk_type();
									List<DiskBean> unloadList = new ArrayList<DiskBean>();
									for (int i1 = 0; i1 < diskList.size(); i1++) {

										if (diskType.equals(diskList.get(i1)
												.getDisk_type())) {
											unloadList.add(diskList.get(i1));
										}
									}
									// The current page's disk data is reloaded once after each
									// eject, so N matching disks trigger N reloads. The same cast
									// rule applies as in formatting.
									if (unloadList.size() > 0) {
										for (int i2 = 0; i2 < unloadList.size(); i2++) {
											DiskManager.getInstance()
													.ejectDevice(
															HSFileActivity.this,
															unloadList.get(i2));
											// 刷新部件
											if (h100IsNewVersion) {
												HSH100AllBaseBrowser hsBaseBrowser = (HSH100AllBaseBrowser) mFileBrowsers
														.get(mViewPager
																.getCurrentItem());
												hsBaseBrowser.loadDiskData();

											} else {
												HSH100FileBrowser fileBrowser = (HSH100FileBrowser) mFileBrowsers
														.get(mViewPager
																.getCurrentItem());
												fileBrowser.loadDiskData();
											}
										}
									}

								}
							};
							DialogUtil.confirmMessage(HSFileActivity.this,
									R.string.safe_withdrawing,
									R.string.confirm_the_eject, ok);

						}
					}
				});
	}

	// 根据当前设备、tab和首个选中文件的属性控制tvMove3是否可用
	private void manageSpeacilFile(boolean enabled) {
		if (fileItemsList.size() > 0) {
			if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {
				HSFileItem fileItem = fileItemsList.get(0).getFileItem();
				if (inx == 0) {
					// Under a "Users" path, file_attr 9, 10 and 7 keep tvMove3 disabled.
					// Elsewhere, double_backup_status 2, 3, 6 and 7 do.
					if (fileItem.getFilePath().contains("Users")) {
						if (fileItem.getFile_attr() != 9 && fileItem.getFile_attr() != 10
								&& fileItem.getFile_attr() != 7) {
							tvMove3.setEnabled(enabled);
						} else {
							tvMove3.setEnabled(false);
						}
					} else if (fileItem.getDouble_backup_status() != 3 && fileItem.getDouble_backup_status() != 2
							&& fileItem.getDouble_backup_status() != 7 && fileItem.getDouble_backup_status() != 6) {
						tvMove3.setEnabled(enabled);
					} else {
						tvMove3.setEnabled(false);
					}
				} else {
					tvMove3.setEnabled(false);
				}
			} else if (HSApplication.CURRENT_MAIN_DEVICE == R.string.udisk) {
				tvMove3.setEnabled(false);
			} else if (HSApplication.CURRENT_MAIN_DEVICE == R.string.w100) {
				if (inx == 0) {
					tvMove3.setEnabled(enabled);
				} else {
					tvMove3.setEnabled(false);
				}
			}
		} else {
			tvMove3.setEnabled(enabled);
		}
	}

	// 用户目录下的特殊文件夹只保留有限的操作
	private String[] manageMoreFileSpeacial(List<HSFileItemForOperation> fileItemsList, String[] result) {
		String[] resultManageMore = null;
		if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {
			// The list must not be empty: get(0) is read before any size check.
			HSFileItemForOperation fileItemForOperation = fileItemsList.get(0);
			HSFileItem fileItem = fileItemForOperation.getFileItem();
			if (inx == 0) {
				if (fileItemsList.size() > 1) {
					if (fileItem.isDirectory() && fileItem.getFilePath().contains("Users")) {
						if (fileItem.getFile_attr() == 9) {
							resultManageMore = new String[]{getString(R.string.cancel)};
						} else if (fileItem.getFile_attr() == 10) {
							resultManageMore = new String[]{getString(R.string.cancel)};
						}
					}
					if (fileItem.isDirectory() && fileItem.getFilePath().contains("Users")) {
						if (fileItem.getFile_attr() == 7) {
							resultManageMore = new String[]{getString(R.string.cancel)};
						}
					}
				}else {
					if (fileItem.isDirectory() && fileItem.getFilePath().contains("Users")) {
						if (fileItem.getFile_attr() == 9) {
							resultManageMore = new String[]{getString(R.string.view_details),getString(R.string.cancel)};
						} else if (fileItem.getFile_attr() == 10) {
							resultManageMore = new String[]{getString(R.string.view_details),getString(R.string.cancel)};
						}
					}
					if (fileItem.isDirectory() && fileItem.getFilePath().contains("Users")) {
						if (fileItem.getFile_attr() == 7) {
							resultManageMore = new String[]{getString(R.string.view_details),getString(R.string.cancel)};
						}
					}
				}

			}
		}
		if (resultManageMore!=null) {
			return resultManageMore;
		}else {
			return result;
		}
	}

	/**
	 * 多文件更多
	 */
	public String[] moreFileMultiOperateOnclik(List<HSFileItemForOperation> fileItemsList) {
		int fileType = judgeMoreFileType(fileItemsList);
		String[] result = null;
		if (HSFileActivity.currentItem == R.string.h100) {
			if (inx == 0) {
				// A read-only disk on the all-files tab allows only "cancel".
				if (diskListBean != null && Constants.DISK_STATUS_ONLY_READ.equals(diskListBean.getStatus())) {
					result = new String[]{
							getString(R.string.cancel)};
				} else {
					// Type 1 adds share and add-to-album; types 2 and 3 add add-to-baby-album.
					// Type 6 and all other types offer only delete.
					if (fileType == 1) {
						result = new String[]{
								getString(R.string.shared),         //分享
								getString(R.string.add_to_album),   //加到相册
								getString(R.string.delete),         //删除
								getString(R.string.cancel)          //取消
						};
					} else if (fileType == 2 || fileType == 3) {//2和3显示“加入到宝宝相册”
						result = new String[]{
								getString(R.string.add_to_baby_album),   //加到宝宝相册
								getString(R.string.delete),         //删除
								getString(R.string.cancel)          //取消
						};
					} else if (fileType == 6) {
						result = new String[]{
								getString(R.string.delete),         //删除
								getString(R.string.cancel)          //取消
						};
					} else {
						result = new String[]{
								getString(R.string.delete),         //删除
								getString(R.string.cancel)          //取消
						};
					}
				}
			} else if (inx == 2) {
				result = new String[]{
						getString(R.string.add_to_baby_album),   //加到宝宝相册
						getString(R.string.delete),         //删除
						getString(R.string.cancel)          //取消
				};
			} else if (inx == 3 || inx == 4) {
				result = new String[]{
						getString(R.string.delete),         //删除
						getString(R.string.cancel)          //取消
				};
			}
		} else if (HSFileActivity.currentItem == R.string.w100) {
			// On the all-files tab, share is offered only when every selected item is an image.
			if (inx == 0) {
				boolean judgePic = judgeFileType(fileItemsList);
				if (judgePic) {
					result = new String[]{
							getString(R.string.shared),         //分享
							getString(R.string.delete),         //删除
							getString(R.string.cancel)          //取消
					};
				} else {
					result = new String[]{
							getString(R.string.delete),         //删除
							getString(R.string.cancel)          //取消
					};
				}

			} else if (inx == 2 || inx == 3 || inx == 4) {
				result = new String[]{
						getString(R.string.delete),         //删除
						getString(R.string.cancel)          //取消
				};
			}
		} else {
			if (inx == 0) {
				boolean judgePic = judgeFileType(fileItemsList);
				if (judgePic) {
					result = new String[]{
							getString(R.string.shared),         //分享
							getString(R.string.delete),         //删除
							getString(R.string.cancel)          //取消
					};
				} else {
					result = new String[]{
							getString(R.string.delete),         //删除
							getString(R.string.cancel)          //取消
					};
				}

			} else if (inx == 2 || inx == 3 || inx == 4) {
				result = new String[]{
						getString(R.string.delete),         //删除
						getString(R.string.cancel)          //取消
				};
			}
		}
		return manageMoreFileSpeacial(fileItemsList, result);
	}

	// 全部为图片时返回true
	private boolean judgeFileType(List<HSFileItemForOperation> fileItemsList) {
		boolean result = false;
		// Stops at the first non-image, so one non-image makes the result false. An empty list
		// also returns false.
		for (int i = 0; i < fileItemsList.size(); i++) {
			String extraName = fileItemsList.get(i).getFileItem().getExtraName();
			if (HSTypeResource.get().isImageFile(extraName)) {
				result = true;
			} else {
				result = false;
				break;
			}
		}
		return result;
	}


}
