/*
 * ListView adapter for one message thread, showing each Talking item as a chat row. Rows use two
 * layouts: one for messages whose uid matches the logged-in user and one for everyone else.
 * getViewTypeCount and getItemViewType tell the ListView which layout a recycled row holds.
 * Picture taps and long-presses on the text go to a listener set through
 * setInnerViewClickListener, along with the position and the message.
 */
package com.dorrarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.bean.Talking;
import com.dorrarex.utils.DateFormat;
import com.calrator.wader.struct.diyclasses.OnAdapterViewItemInnerViewClickListener;

import java.util.List;

/**
 * 
 * 类描述：消息详情适配器
 */
public class LetterDetailAdapter extends BaseAdapter {

    private static final int USER = 0;
    private static final int DOCTOR = 1;
    private Context context;
    private List<Talking> talkingList;
    private OnAdapterViewItemInnerViewClickListener innerViewClickListener;

    class ViewCache {
        ImageView picIcon;
        TextView contentText, time;
    }

    public LetterDetailAdapter(Context context, List<Talking> talkingList) {
        this.context = context;
        this.talkingList = talkingList;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the distinct values getItemViewType returns (USER 0 and DOCTOR 1), so the
        // ListView only hands back a recycled row of the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        String uid = talkingList.get(position).getUid();
        // The logged-in user's own messages use the USER layout; every other sender, including an
        // empty LogicMain.user id, gets DOCTOR.
        return uid.equals(LogicMain.user.getId()) ? USER : DOCTOR;
    }

    @Override
    public int getCount() {
        return talkingList.size();
    }

    @Override
    public Object getItem(int position) {
        return talkingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Talking talking = talkingList.get(position);
        ViewCache viewCache;
        int type = getItemViewType(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            viewCache = new ViewCache();
            // Both layouts use the same view ids, so the holder is filled the same way whichever
            // is inflated.
            switch (type) {
                case USER:
                    convertView = inflater.inflate(R.layout.my_letter_detail_list_item, null);
                    viewCache.contentText = (TextView) convertView
                            .findViewById(R.id.my_letter_detail_content);
                    viewCache.time = (TextView) convertView.findViewById(R.id.my_letter_detail_time);
                    viewCache.picIcon = (ImageView) convertView
                            .findViewById(R.id.my_letter_detail_pic);
                    break;
                case DOCTOR:
                    convertView = inflater.inflate(R.layout.my_letter_detail_list_item2, null);
                    viewCache.contentText = (TextView) convertView
                            .findViewById(R.id.my_letter_detail_content);
                    viewCache.time = (TextView) convertView.findViewById(R.id.my_letter_detail_time);
                    viewCache.picIcon = (ImageView) convertView
                            .findViewById(R.id.my_letter_detail_pic);
                    break;
            }
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        viewCache.picIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setInnerViewClickListener has to
                // be called before the rows can be tapped.
                innerViewClickListener.doClickAction(v, position, talking);
            }
        });
        viewCache.contentText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                innerViewClickListener.doClickAction(v, position, talking);
                // Returning false leaves the long-press unconsumed, so other long-press handling
                // on the view still runs after the listener.
                return false;
            }
        });

        if (talking.getFaceBitMaP() != null) {
            viewCache.picIcon.setImageBitmap(talking.getFaceBitMaP());
        }
        String content = talking.getText();
        viewCache.contentText.setText(content);
        // 时间
        String dateString = DateFormat.getDate(talking.getCdate());
        viewCache.time.setText(dateString);
        return convertView;
    }

    public void setInnerViewClickListener(OnAdapterViewItemInnerViewClickListener innerViewClickListener) {
        this.innerViewClickListener = innerViewClickListener;
    }

}
