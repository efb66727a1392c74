/*
 * Shows a list of courseware entries, each with an image loaded by Glide and a title, and keeps
 * one entry marked through each entity's select flag. The phone flag is fixed at construction and
 * picks both the row layout and which background views the holder looks up and the binder touches.
 * The picture flag, changed through setShowPic, switches rows between a text background and a
 * picture background. A row click, or setSelect, clears every flag, sets one and rebinds all rows,
 * and each bind records the flagged row in currentSelectIndex. Clicks reach the listener only when
 * one was given at construction and the encode flag is off.
 */
package com.obnovex.cloudplayer.corelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.customview.RoundImageView;
import com.obnovex.cloudplayer.corelibrary.entity.CourseWareEntity;

import java.util.List;

public class CoursewareListAdapter extends RecyclerView.Adapter<CoursewareListAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference: select flags are written straight into its entities,
     * and getListInfo hands back this same list.
     */
    private List<CourseWareEntity> mlist;
    private Context mContext;
    /**
     * Set while binding a flagged row and again in the click handler, which then uses it to pick
     * the row to flag.
     */
    private int currentSelectIndex = 0;
    private boolean isShowPic = false;
    private boolean isShowPhone = false;
    /**
     * When true, a click only shows a notice and changes nothing. The field is read at click time,
     * so setIsEncode takes effect without a rebind.
     */
    private boolean isEncode = false;
    private ClickListener clicklistener;


    public CoursewareListAdapter(Context context, List<CourseWareEntity> list) {
        this.mContext = context;
        this.mlist = list;
    }

    public CoursewareListAdapter(Context context, List<CourseWareEntity> list, ClickListener listener) {
        this.mContext = context;
        this.mlist = list;
        this.clicklistener = listener;
    }

    /**
     * Only this constructor turns on phone mode. The flag never changes afterwards, which matters
     * because each holder looks up the phone-only views once, when it is created.
     */
    public CoursewareListAdapter(Context context, List<CourseWareEntity> list, ClickListener listener, boolean isPhone) {
        this.mContext = context;
        this.mlist = list;
        this.clicklistener = listener;
        this.isShowPhone = isPhone;
    }

    @NonNull
    @Override
    public CoursewareListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (isShowPhone) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video_course_phone, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video_course, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull CoursewareListAdapter.ViewHolder holder, int position) {
        CourseWareEntity bean = mlist.get(position);
        // Picture mode hides the text container (phone) or the title (pad) and shows the picture
        // background. The two layouts use different views for this.
        if (isShowPhone) {
            if (isShowPic) {
                holder.phone_text_bg.setVisibility(View.GONE);
                holder.phone_pic_bg.setVisibility(View.VISIBLE);
            } else {
                holder.phone_text_bg.setVisibility(View.VISIBLE);
                holder.phone_pic_bg.setVisibility(View.GONE);
            }
        } else {
            if (isShowPic) {
                holder.pad_pic_bg.setVisibility(View.VISIBLE);
                holder.tv_title.setVisibility(View.GONE);
            } else {
                holder.pad_pic_bg.setVisibility(View.GONE);
                holder.tv_title.setVisibility(View.VISIBLE);
            }
        }
        // Glide shows the default image when the url fails to load.
        Glide.with(mContext).load(bean.getUrl()).error(R.mipmap.image_default).into(holder.img_course);
        holder.tv_title.setText(bean.getTitle());
        if (isShowPhone) {
            // Selection styling repeats the phone/pad split. The flagged row gets a highlight
            // background and an indicator-colored title. Other rows get a null background and each
            // layout's plain title color.
            if (bean.isSelect()) {
                holder.phone_pic_bg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_course_phone_bg));
                holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.colorIndicator));
                currentSelectIndex = position;
            } else {
                holder.phone_pic_bg.setBackground(null);
                holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.video_title));

            }
        } else {
            if (bean.isSelect()) {
                holder.pad_pic_bg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_course_pad_bg));
                holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.colorIndicator));
                currentSelectIndex = position;
            } else {
                holder.pad_pic_bg.setBackground(null);
                holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.design_default_color_background));

            }
        }


        // Without a listener no click handler is set, so rows cannot be selected by touch, though
        // setSelect still works.
        if (clicklistener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEncode) {
                        Toast.makeText(mContext, mContext.getString(R.string.codetiops), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The old index is the flagged row, read before the flags are cleared; -1
                    // (a null old entity) when none is. Clicking the row already selected does not
                    // call the listener, but still reselects it and refreshes.
                    int oldIndex = -1;
                    if (mlist != null && mlist.size() > 0) {
                        for (int i = 0; i < mlist.size(); i++) {
                            if (mlist.get(i).isSelect()) oldIndex = i;
                            mlist.get(i).setSelect(false);
                        }
                    }

                    //切换当前选中的video
                    currentSelectIndex = position;
                    // Example: with row 1 flagged, clicking row 3 gives oldIndex 1, so the
                    // listener receives entities 3 and 1. It is called before row 3 is flagged, so
                    // at that moment every flag is still cleared.
                    if (oldIndex != currentSelectIndex) {
                        clicklistener.onClick(bean, oldIndex < 0 ? null : mlist.get(oldIndex));
                    }

                    mlist.get(currentSelectIndex).setSelect(true);

                    // A full rebind is needed because both the old row and the new row change
                    // their look.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mlist == null ? 0 : mlist.size();
    }

    /**
     * Inner rather than static so the constructor can read isShowPhone. In pad mode the phone
     * containers stay null, which binding tolerates because it only touches them in phone mode.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private RoundImageView img_course;
        private LinearLayout pad_pic_bg, phone_text_bg, phone_pic_bg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.txt_course);
            img_course = itemView.findViewById(R.id.img_course);
            pad_pic_bg = itemView.findViewById(R.id.coursell);
            if (isShowPhone) {
                phone_text_bg = itemView.findViewById(R.id.text_ll);
                phone_pic_bg = itemView.findViewById(R.id.pic_ll);
            }
        }
    }

    public List<CourseWareEntity> getListInfo() {
        return mlist;
    }

    public interface ClickListener {
        void onClick(CourseWareEntity entity, CourseWareEntity oldEntity);
    }

    /**
     * Marks one row without calling the listener or checking the encode flag. The list must not be
     * null and position must lie within it.
     */
    public void setSelect(int position) {
        for (int i = 0; i < mlist.size(); i++) {
            mlist.get(i).setSelect(false);
        }
        mlist.get(position).setSelect(true);
        notifyDataSetChanged();
    }

    /**
     * Rebinding every row is what applies the new background choice.
     */
    public void setShowPic(boolean isShow) {
        isShowPic = isShow;
        notifyDataSetChanged();
    }

    public void setIsEncode(boolean isEncode) {
        this.isEncode = isEncode;
    }
}
