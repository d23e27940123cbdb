/*
 * Shows album share members as rows, followed by an add tile and, for a creator's album with more
 * than one member, a delete tile. getItemCount and getItemViewType derive these trailing tiles
 * from the member count, onCreateViewHolder picks a holder and attaches tile clicks, and
 * onBindViewHolder fills it. Clicks go to an OnClickListener set by the caller, and the flags from
 * setEdit and setCreateAlbumMember only show on the next bind.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.babyalbum.ShareMember;
import com.selnelia.histor.h100.UserInfoManager;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.List;

public class HSShareMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds: TYPE_ADD is the add tile, TYPE_DELETE the tile that calls editOnClick, TYPE_BODY
     * a member.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_BODY = 2;

    private Context context;
    private List<ShareMember.ListBean> members;
    /**
     * When true and there are at least two members, an extra delete tile follows the add tile.
     */
    private boolean isCreateAlbumMember = false;
    private boolean isEdit = false;
    private OnClickListener onClickListener;
    private boolean isClick = true;

    public void setClick(boolean click) {
        isClick = click;
    }

    public boolean isClick() {
        return isClick;
    }

    public HSShareMemberAdapter(Context context, List<ShareMember.ListBean> members, boolean isCreateAlbumMember){
        this.context = context;
        this.members = members;
        this.isCreateAlbumMember = isCreateAlbumMember;
    }

    /**
     * Replaces the list without notifying RecyclerView; callers must request a redraw themselves.
     */
    public void setData(List<ShareMember.ListBean> members){
        this.members = members;
    }

    public void setCreateAlbumMember(boolean member){
        isCreateAlbumMember = member;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public boolean isEdit() {
        return isEdit;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every kind inflates item_member; only the holder class and the click handler differ.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_member, viewGroup, false);
        if (viewType == TYPE_BODY) {
            return new MemberViewHolder(inflate);
        } else if (viewType == TYPE_ADD) {
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onClickListener)
                        onClickListener.addOnClick();
                }
            });
            return new AddShareMemberViewHolder(inflate);
        }

        // Any other type, which getItemViewType only produces as TYPE_DELETE, becomes the edit
        // tile.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onClickListener)
                    onClickListener.editOnClick();
            }
        });

        return new EditShareMemberViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof MemberViewHolder) {
            ((MemberViewHolder)viewHolder).bindData(i);
        } else if (viewHolder instanceof AddShareMemberViewHolder) {
            ((AddShareMemberViewHolder)viewHolder).bindData();
        } else {
            ((EditShareMemberViewHolder)viewHolder).bindData();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a creator album with 3 members has 5 items; positions 0 to 2 are members, 3 is
        // add, 4 is delete. With one member, or when not the creator, only the last position is
        // add.
        if (isCreateAlbumMember){
            if (members.size()>1) {
                return (position + 2) == getItemCount() ? TYPE_ADD : (position + 1) == getItemCount() ? TYPE_DELETE : TYPE_BODY;
            }
            return (position + 1) == getItemCount() ? TYPE_ADD : TYPE_BODY;
        }
        return (position + 1) == getItemCount() ? TYPE_ADD: TYPE_BODY;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add tile, two when the delete tile is shown; this must agree with
        // getItemViewType so body positions stay inside members.
        return isCreateAlbumMember ? members.size() > 1 ? members.size() + 2 : members.size() + 1 : members.size() + 1;
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.imgMember)
        ImageView imgMember;
        @BindView(R.id.imgCreater)
        ImageView imgCreater;
        @BindView(R.id.tvMember)
        TextView tvMember;
        @BindView(R.id.imgDelete)
        View imgDelete;

        public MemberViewHolder( View itemview) {
            super(itemview);
            ButterKnife.bind(this, itemview);
        }

        /**
         * Position i indexes members directly, which holds because every body row comes before the
         * trailing tiles.
         */
        public void bindData(int i) {
           ShareMember.ListBean bean = members.get(i);
           int creater = bean.getCreater();
           imgCreater.setVisibility(creater == 1 ? View.VISIBLE : View.GONE);
           String relation = bean.getRelation();
           // A non-empty relation wins over the user name as the label.
           tvMember.setText(ToolUtils.isEmpty(relation) ? bean.getUser_name() : relation);
           // The creator is never offered for deletion, even in edit mode.
           imgDelete.setVisibility(isEdit && bean.getCreater() != 1 ? View.VISIBLE : View.GONE);
           // The listener captures i as bound, so the reported position is the one from this row's
           // last bind.
           imgDelete.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (null != onClickListener)
                       onClickListener.deleteOnClick(i);
               }
           });

           // An icon equal to the empty string gets no padding; any other value, null included,
           // gets 7 dp on every side.
           if (!"".equals(bean.getIcon())) {
               setImageMember(imgMember, false);
           } else {
               setImageMember(imgMember, true);
           }
           UserInfoManager.getInstance().showCircleUserIcon(context, bean.getIcon(),"user_name",bean.getUser_name(), R.mipmap.c_member_def, imgMember);
        }
    }

    public class AddShareMemberViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.imgMember)
        ImageView imgMember;
        @BindView(R.id.tvMember)
        TextView tvMember;

        public AddShareMemberViewHolder( View itemview) {
            super(itemview);
            ButterKnife.bind(this, itemview);
        }

        /**
         * The label is hidden and padding zeroed so the s_add image fills the tile.
         */
        public void bindData() {
            setImageMember(imgMember, true);
            tvMember.setVisibility(View.GONE);
            imgMember.setImageResource(R.mipmap.s_add);
        }
    }

    public class EditShareMemberViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.imgMember)
        ImageView imgMember;
        @BindView(R.id.tvMember)
        TextView tvMember;
        @BindView(R.id.imgDelete)
        ImageView imgDelete;

        public EditShareMemberViewHolder( View itemview) {
            super(itemview);
            ButterKnife.bind(this, itemview);
        }

        public void bindData() {
            setImageMember(imgMember, true);
            tvMember.setVisibility(View.GONE);
            imgMember.setImageResource(R.mipmap.s_del);
        }
    }

    /**
     * clear removes padding; otherwise 7 dp is converted to pixels for the screen density and
     * applied to all four sides.
     */
    private void setImageMember(ImageView ivMember, boolean clear) {
        if (clear){
            ivMember.setPadding(0, 0, 0, 0);
        }else {
            int pad = DensityUtil.dip2px(context, 7.0F);
            ivMember.setPadding(pad, pad, pad, pad);
        }
    }

    /**
     * Callbacks for the add tile, the edit tile and a member's delete icon, which passes the
     * position bound to that row.
     */
    public interface OnClickListener{
        void addOnClick();
        void editOnClick();
        void deleteOnClick(int position);
    }
}
