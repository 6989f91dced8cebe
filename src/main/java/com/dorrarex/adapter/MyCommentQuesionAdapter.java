/*
 * ListView adapter for the user's own comments, each shown under the question it answers. Rows are
 * recycled through a ViewCache holder kept in the view tag. Each row gets the question title, the
 * comment text with a prefix, a vote-attitude icon, a best-star icon and a picture or default
 * image. No click handling is set here.
 */
package com.dorrarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrarex.R;
import com.dorrarex.bean.Comment;

import java.util.List;

/**
 * 
 * 类描述：我的评论 适配器
 */
public class MyCommentQuesionAdapter extends BaseAdapter {
    private Context context = null;
    private List<Comment> commentList = null;

    class ViewCache {
        ImageView starIcon, agreeIcon, picIcon;
        TextView contentText, contentTitle;
    }

    public MyCommentQuesionAdapter(Context context, List<Comment> commentList) {
        this.context = context;
        this.commentList = commentList;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            viewCache = new ViewCache();
            // Inflated with a null parent, so the row root's layout parameters from XML are not
            // applied.
            convertView = inflater.inflate(R.layout.my_vote_listview_item, null);
            viewCache.contentText = (TextView) convertView
                    .findViewById(R.id.my_vote_listview_item_contenttext);
            viewCache.contentTitle = (TextView) convertView
                    .findViewById(R.id.my_vote_listview_item_contenttitle);
            viewCache.agreeIcon = (ImageView) convertView.findViewById(R.id.my_vote_listview_item_agree);
            viewCache.picIcon = (ImageView) convertView.findViewById(R.id.my_vote_listview_item_img);
            viewCache.starIcon = (ImageView) convertView.findViewById(R.id.my_vote_listview_item_star);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        Comment comment = commentList.get(position);
        // This text is replaced below with a prefixed version when it is non-empty; null or empty
        // text stays as set here.
        viewCache.contentText.setText(comment.getText());
        viewCache.contentTitle.setText(comment.getQuery());
        // 投票态度
        String voteAction = comment.getType();
        // "0" shows the neutral icon, "1" support and "2" oppose; any other value leaves the icon
        // view unchanged.
        if (voteAction.equals("0")) {
            viewCache.agreeIcon.setImageResource(R.drawable.neutral_icon);
            viewCache.agreeIcon.setVisibility(ImageView.VISIBLE);
        } else if (voteAction.equals("1")) {
            viewCache.agreeIcon.setVisibility(ImageView.VISIBLE);
            viewCache.agreeIcon.setImageResource(R.drawable.support_icon);
        } else if (voteAction.equals("2")) {
            viewCache.agreeIcon.setVisibility(ImageView.VISIBLE);
            viewCache.agreeIcon.setImageResource(R.drawable.oppose_icon);
        }
        // 是否最佳
        String starAction = comment.getBest();
        // "0" shows the plain star and "1" the lit star; other values leave the star view as it
        // was.
        if (starAction.equals("0")) {
            viewCache.starIcon.setImageResource(R.drawable.star_icon_normal);
        } else if (starAction.equals("1")) {
            viewCache.starIcon.setImageResource(R.drawable.star_icon_light);
        }
        String content = comment.getText();
        if (content != null && !content.equals("")) {
            viewCache.contentText.setText("我说: " + content);
        }

        // Setting a default image when there is no bitmap keeps a recycled row from showing the
        // previous item's picture.
        if (comment.getImgBitMaP() != null) {
            viewCache.picIcon.setImageBitmap(comment.getImgBitMaP());
        } else {
            viewCache.picIcon.setImageResource(R.drawable.default_list_item_icon);
        }

        return convertView;
    }
}
