/*
 * Shows the entries of an HSFileItemSet in a RecyclerView, one row per file or folder, with name,
 * modified time, size and a picture. In edit mode each row shows a selection box; otherwise it
 * shows a "more" button that reports the position and item to the hosting context when that
 * context implements IFileMoreOnClick. Pictures come through Glide: a folder icon, a gateway
 * thumbnail or download URL for images, and fixed icons for the rest. refresh replaces the data
 * and flags and redraws every row. Section indexing treats each item as its own section.
 */
package com.selnelia.histor.ui.adapters;

import android.content.Context;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

public class HSSelectW100Adapter extends RecyclerView.Adapter implements SectionIndexer {
	
	private LayoutInflater inflater;
	private Context mContext;
	private HSFileItemSet mData;

	private boolean isSelcetLocation;//是否通过选择位置界面过来
	private boolean isNewVersion;

	/**
	 * Changes the data, edit mode and API version flag together. The select-location flag keeps
	 * the value set by the constructor.
	 */
	public void refresh(HSFileItemSet fileItemSet, boolean edit,boolean isNewVersion) {
		mData = fileItemSet;
		isEdit = edit;
		this.isNewVersion = isNewVersion;
		notifyDataSetChanged();
	}

	private boolean isEdit;

	private IFileMoreOnClick fileMoreOnClick;
	private View.OnClickListener clickListener;

	/**
	 * Leaves isSelcetLocation false. When the context does not implement IFileMoreOnClick, taps on
	 * the more button do nothing.
	 */
	public HSSelectW100Adapter(Context context,HSFileItemSet mData, boolean isEdit) {
		if (context instanceof IFileMoreOnClick){
			fileMoreOnClick = (IFileMoreOnClick) context;
		}
		inflater = LayoutInflater.from(context);
		this.mData = mData;
		mContext = context;
		this.isEdit = isEdit;
	}

	public HSSelectW100Adapter(Context context,HSFileItemSet mData, boolean isEdit,boolean isSelectLocation) {
		inflater = LayoutInflater.from(context);
		if (context instanceof IFileMoreOnClick){
			fileMoreOnClick = (IFileMoreOnClick) context;
		}
		this.isSelcetLocation = isSelectLocation;
		this.mData = mData;
		mContext = context;
		this.isEdit = isEdit;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		// Gets the listener held at creation time, so setClickListener must be called before rows
		// are created to reach them.
		View view = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, viewGroup, false);
		view.setOnClickListener(clickListener);
		return new ViewHolder(view);
	}

	@Override
	public Object[] getSections() {
		// Each file item in the set is returned as one section.
		return this.mData.getFileItems().toArray();
	}

	@Override
	public int getPositionForSection(int i) {
		// Every section maps to position 0.
		return 0;
	}

	@Override
	public int getSectionForPosition(int i) {
		// Each position is its own section number.
		return i;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
		final HSFileItem hsFileItem = this.mData.getFileItems().get(i).getFileItem();
		((ViewHolder)viewHolder).mFileName.setText(hsFileItem.getFileName());
		((ViewHolder)viewHolder).mFileTime.setText(ToolUtils.dataTransferForW100(hsFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
		((ViewHolder)viewHolder).mFileSize.setText(HSFileUtil.formatFromSizeByByte(hsFileItem.getFileSize()));

		((ViewHolder)viewHolder).choiceBox.setImageResource(R.drawable.unchoose_file_selector);
		// The box is reset to unchosen first, so a recycled row never keeps the previous item's
		// check.
		boolean isSelected = this.mData.getFileItems().get(i).getFileItem().isSelected();
		if (isSelected) {
			((ViewHolder)viewHolder).choiceBox.setImageResource(R.drawable.choose_file_selector);
		}

		if (this.isEdit) {
			((ViewHolder)viewHolder).choiceBox.setVisibility(View.VISIBLE);
			((ViewHolder)viewHolder).imgMoreOperate.setVisibility(View.GONE);
		} else {
			((ViewHolder)viewHolder).choiceBox.setVisibility(View.GONE);
			((ViewHolder)viewHolder).imgMoreOperate.setVisibility(View.VISIBLE);
		}
		// On the select-location screen the more button stays hidden even outside edit mode.
		if (isSelcetLocation) ((ViewHolder)viewHolder).imgMoreOperate.setVisibility(View.GONE);

		((ViewHolder)viewHolder).imgMoreOperate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fileMoreOnClick != null){
					fileMoreOnClick.moreFileOnClick(i, mData.getFileItems().get(i));
				}
			}

		});

		// Folders also blank the size text that was set above.
		if (hsFileItem.isDirectory()) {
			Glide.with(mContext).load(R.mipmap.folder).into(((ViewHolder)viewHolder).mFileImage);
			((ViewHolder)viewHolder).mFileSize.setText("");
		} else {
			// Values missing from preferences come back as empty strings.
			String access_token = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
			String saveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
			String saveGatewayHttp = SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");
			// The path is URL-encoded with "/" kept as is; for example "/a b/c.jpg" becomes
			// "/a%20b/c.jpg".
			String filepath = saveGatewayHttp + "/rest/1.0/file?access_token=" +
					access_token + "&action=download&path=" + Uri.encode(hsFileItem.getFilePath(), "/");

			// With no saveGateway saved, the row shows the generic file icon and returns here.
			if (saveGateway != null) {
				if (saveGateway.length() <= 0) {
					Glide.with(mContext).load(HSApplication.getFileIconId(hsFileItem.getExtraName())).into(((ViewHolder)viewHolder).mFileImage);
					return;
				}
			} else {
				Glide.with(mContext).load(HSApplication.getFileIconId(hsFileItem.getExtraName())).into(((ViewHolder)viewHolder).mFileImage);
				return;
			}
			String mime = hsFileItem.getExtraName();
			if (HSTypeResource.get().isImageFile(mime)) { //图片文件
				// Newer gateways serve a small thumbnail from the 1.1 API. Otherwise the full file
				// is loaded through the 1.0 download URL.
				if (isNewVersion) {
					filepath = saveGatewayHttp + "/rest/1.1/file?access_token=" +
							access_token + "&action=get_thumbnail&quality=1&path=" + Uri.encode(hsFileItem.getFilePath(), "/");
				}
				Glide.with(mContext).load(filepath).placeholder(R.mipmap.pic).into(((ViewHolder)viewHolder).mFileImage);
			} else if (HSTypeResource.get().isVideoFile(mime)) { //视频文件
				// Videos get a fixed icon; no request is made to the gateway.
				Glide.with(mContext).load(R.mipmap.vid).into(((ViewHolder)viewHolder).mFileImage);
			}  else { //其他文件
				Glide.with(mContext).load(HSApplication.getFileIconId(mime)).into(((ViewHolder)viewHolder).mFileImage);
			}
		}
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getItemCount() {
		return mData.getFileItems().size();
	}

	/**
	 * Looks up each row's child views once when the holder is built, so binding does not search
	 * the layout again.
	 */
	private class ViewHolder
			extends RecyclerView.ViewHolder {
		private TextView mFileName;
		private TextView mFileTime;
		private TextView mFileSize;
		private ImageView mFileImage;
		private ImageView choiceBox;
		private ImageView imgMoreOperate;

		public ViewHolder(View paramView)
		{
			super(paramView);
			this.mFileName = (TextView)paramView.findViewById(R.id.file_name);
			this.mFileTime = ((TextView)paramView.findViewById(R.id.file_time));
			this.mFileSize = ((TextView)paramView.findViewById(R.id.file_size));
			this.mFileImage = ((ImageView)paramView.findViewById(R.id.file_image));
			this.choiceBox = ((ImageView)paramView.findViewById(R.id.choice_box));
			this.imgMoreOperate = ((ImageView)paramView.findViewById(R.id.imgMoreOperate));
			paramView.setTag(paramView);
		}
	}
}
