/*
 * Extends ListView with one footer slot that callers fill with a single view at a time. That view
 * is usually one of three prebuilt status rows: loading, more, or last page. The constructor adds
 * an empty LinearLayout container as the list footer and hides it. showFooter swaps the
 * container's only child and makes it visible, and hideFooter empties and hides it again, so the
 * list's own footer entry is never removed.
 */
package com.dorrarex.ui.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrarex.R;

public class WaderListView extends ListView {

	/**
	 * Container that is added once as the list footer; all footer changes go through this
	 * container's child.
	 */
	private LinearLayout footer;

	/**
	 * Prebuilt status rows meant to be passed to showFooter; each fills its parent and centres one
	 * 18sp text with 10px padding.
	 */
	public LinearLayout loadingLayout, nextPageLayout, lastPageLayout;
	private TextView loadingText, nextPageText, lastPageText;

	public WaderListView(Context context) {
		this(context, null);
	}

	public WaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		addHeaderAndFooterLayout(context);
		initNeededViews(context);
	}

	private void addHeaderAndFooterLayout(Context context) {
		
		footer = new LinearLayout(context);
		// Added in the constructor, so the footer exists before any adapter can be set on the
		// list.
		addFooterView(footer);
		
		footer.setVisibility(View.GONE);
	}
	
	private void initNeededViews(Context context) {
		
		loadingLayout = new LinearLayout(context);
		loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		loadingText = new TextView(context);
		loadingText.setPadding(10, 10, 10, 10);
		loadingText.setTextColor(context.getResources().getColor(R.color.text_color));
		loadingText.setTextSize(18);
		loadingText.setText(R.string.loading);
		loadingLayout.addView(loadingText);

		nextPageLayout = new LinearLayout(context);
		nextPageLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		nextPageLayout.setGravity(Gravity.CENTER);
		nextPageLayout.setOrientation(LinearLayout.HORIZONTAL);
		nextPageText = new TextView(context);
		nextPageText.setPadding(10, 10, 10, 10);
		nextPageText.setTextColor(context.getResources().getColor(R.color.text_color));
		nextPageText.setTextSize(18);
		nextPageText.setText(R.string.look_more);
		nextPageLayout.addView(nextPageText);

		lastPageLayout = new LinearLayout(context);
		lastPageLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		lastPageLayout.setGravity(Gravity.CENTER);
		lastPageLayout.setOrientation(LinearLayout.HORIZONTAL);
		lastPageText = new TextView(context);
		lastPageText.setPadding(10, 10, 10, 10);
		lastPageText.setTextColor(context.getResources().getColor(R.color.text_color));
		lastPageText.setTextSize(18);
		lastPageText.setText(R.string.is_last);
		lastPageLayout.addView(lastPageText);
	}

	/**
	 * Replaces whatever the footer holds with view. A view without layout params gets WRAP_CONTENT
	 * so the container can measure it, while the prebuilt rows keep their MATCH_PARENT params. The
	 * view must not already have another parent, because addView rejects a child that has one.
	 */
	public void showFooter(View view) {
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		footer.setVisibility(View.VISIBLE);
		if (hasFooter()) {
			footer.removeAllViews();
		}
		footer.addView(view);
		postInvalidate();
		
		postInvalidate();
	}

	public void hideFooter() {
		footer.removeAllViews();
		footer.setVisibility(View.GONE);
		postInvalidate();
	}

	/**
	 * True while the container holds a child, which after showFooter is exactly one view.
	 */
	public boolean hasFooter() {
		return footer.getChildCount() > 0;
	}
	
	public void setFootBgDrawableRes(int resId){
		footer.setBackgroundResource(resId);
	}
}
