/*
 * ListView adapter that shows a list of Vote items, one row per vote. Rows are recycled through a
 * ViewCache holder kept in the view tag. Each row is filled from its vote: avatar, attitude icon,
 * unread marker and best star. Taps on the avatar, and on the star of votes not yet marked best,
 * go to an optional listener with the position and the vote. The list is held by reference, so
 * callers change it and then notify the adapter.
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
import com.dorrarex.bean.Vote;
import com.dorrarex.utils.OnAdapterViewItemInnerViewClickListener;

import java.util.ArrayList;

public class CommentVoteAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<Vote> voteList = null;
    /**
     * Points at the holder of the row currently being bound and is reassigned on every getView
     * call, so it is valid only during that call.
     */
    ViewCache viewCache;
    private OnAdapterViewItemInnerViewClickListener onItemViewClickListener;

    class ViewCache {
        ImageView leftIcon, star;
        ImageView userPhoto;
        TextView userName, userSex, voteText;
        ImageView newIcon, talkIcon;
    }

    public CommentVoteAdapter(Context context, ArrayList<Vote> voteList) {
        this.context = context;
        // The list is kept, not copied, so later changes by the caller appear after
        // notifyDataSetChanged.
        this.voteList = voteList;
    }

    public void setOnItemViewClickListener(
            OnAdapterViewItemInnerViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    @Override
    public int getCount() {
        return voteList.size();
    }

    @Override
    public Object getItem(int position) {
        return voteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            viewCache = new ViewCache();
            // Inflated with a null parent, so the row root's layout parameters from XML are not
            // applied.
            convertView = inflater.inflate(R.layout.comment_vote_listview_item, null);
            viewCache.leftIcon = (ImageView) convertView
                    .findViewById(R.id.comment_vote_listview_item_left_icon);
            viewCache.userPhoto = (ImageView) convertView
                    .findViewById(R.id.comment_vote_listview_item_photo);
            viewCache.userName = (TextView) convertView
                    .findViewById(R.id.comment_vote_listview_item_username);
            viewCache.userSex = (TextView) convertView
                    .findViewById(R.id.comment_vote_listview_item_sex);
            viewCache.voteText = (TextView) convertView
                    .findViewById(R.id.comment_vote_listview_item_content_text);
            viewCache.star = ((ImageView) convertView
                    .findViewById(R.id.comment_vote_listview_item_ibtn_star));
            viewCache.newIcon = (ImageView) convertView
                    .findViewById(R.id.comment_vote_listview_item_right_icon);
            viewCache.talkIcon = (ImageView) convertView
                    .findViewById(R.id.comment_vote_listview_item_talk);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups in
            // the branch below.
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        final Vote vote = voteList.get(position);
        // A loaded bitmap takes priority; otherwise a default face is chosen by sex, and a null or
        // unmatched sex falls back to the male image.
        if (vote.getFaceBitMaP() != null) {
            viewCache.userPhoto.setImageBitmap(vote.getFaceBitMaP());
        } else {
            String sex = vote.getSex();
            if (sex != null) {
                if (sex.equals(context.getString(R.string.userinfo_sex_female))) {
                    viewCache.userPhoto
                            .setImageResource(R.drawable.default_userface_female_small);
                } else {
                    viewCache.userPhoto
                            .setImageResource(R.drawable.default_userface_male_small);
                }
            } else {
                viewCache.userPhoto.setImageResource(R.drawable.default_userface_male_small);
            }
        }

        // Type "1" shows the support icon, "2" the oppose icon and "0" the neutral icon.
        if (vote.getType().equalsIgnoreCase("1")) {// vote status; 0保留， 1支持， 2反对
            viewCache.leftIcon.setImageResource(R.drawable.support_icon);
        } else if (vote.getType().equalsIgnoreCase("2")) {
            viewCache.leftIcon.setImageResource(R.drawable.oppose_icon);
        } else if (vote.getType().equalsIgnoreCase("0")) {
            viewCache.leftIcon.setImageResource(R.drawable.neutral_icon);
        }

        // The current user's own votes hide the talk icon; INVISIBLE keeps its space so the row
        // layout does not shift.
        if (vote.getUid().equals(LogicMain.user.getId())) {// 我自己写的评论按钮更换
            viewCache.talkIcon.setVisibility(ImageView.INVISIBLE);
        } else {
            viewCache.talkIcon.setVisibility(ImageView.VISIBLE);
        }
        viewCache.userName.setText(vote.getUname());
        viewCache.userSex.setText(vote.getSex());
        viewCache.voteText.setText(vote.getText());
        // 新标示未读
        String isnew = vote.getIsnew();
        // "0" means unread and shows the news icon; "1" hides it.
        if (isnew.equals("0")) {
            viewCache.newIcon.setVisibility(ImageView.VISIBLE);
            viewCache.newIcon.setImageResource(R.drawable.news_icon);
        } else if (isnew.equals("1")) {
            viewCache.newIcon.setVisibility(ImageView.INVISIBLE);
        }
        // The listener is set again on every bind because recycled rows need the new position and
        // vote captured in the closure.
        viewCache.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemViewClickListener != null) {
                    onItemViewClickListener.doClickAction(v, position, vote);
                }
            }
        });

        // 最佳
        String best = vote.getBest();
        // A vote already marked best shows the lit star and loses its click listener; other votes
        // forward getItem(position), which is the same vote object, when the star is tapped.
        if (best.equals("1")) {
            viewCache.star.setImageResource(R.drawable.star_icon_light);
            viewCache.star.setOnClickListener(null);
        } else {
            viewCache.star.setImageResource(R.drawable.star_icon_normal);
            viewCache.star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemViewClickListener != null) {
                        onItemViewClickListener.doClickAction(v, position, getItem(position));
                    }
                }
            });
        }
        return convertView;
    }
}
