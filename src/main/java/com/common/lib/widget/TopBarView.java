/*
 * A white title bar that inflates the view_topbar layout into itself, looks up its title text and
 * back button by resource name, and forces its own size to full width and 45 dp high on every
 * measure. By default a tap on the back button finishes the hosting activity;
 * setLeftBtnClickListener replaces that handler.
 */
package com.common.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.utils.AppUtils;
import com.common.lib.utils.ResourceUtil;

/**
 * 标题栏
 */
public class TopBarView extends LinearLayout implements View.OnClickListener{

	private TextView tvTitle;//对话框标题名称
	private FrameLayout imBack;//返回按钮

	private int resId;//标题图片
	private int titleResId;//标题名称
	private boolean isShowIm;//是否显示标题图片,默认为false
	private int colorId;

	public TopBarView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		addView();
		findAllViews();

		setBackgroundColor(Color.parseColor("#FFFFFF"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every measure overwrites the layout params, so any width or height set in XML or code is
		// replaced with full width and 45 dp.
		getLayoutParams().width = LayoutParams.MATCH_PARENT;
		getLayoutParams().height = AppUtils.dip2px(getContext(),45);
	}

	//动态添加View
	private void addView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// attachToRoot is true, so the inflated views become children of this bar and findAllViews
		// can find them right away.
		inflater.inflate(ResourceUtil.getLayoutId(getContext(),"view_topbar"), this, true);
	}

	private void findAllViews() {

		tvTitle = findViewById(ResourceUtil.getId(getContext(),"tvTitle"));
		imBack = findViewById(ResourceUtil.getId(getContext(),"imBack"));
		// The default handler is this view's onClick, which finishes the activity.
		imBack.setOnClickListener(this);
	}

	public void setLeftBtnClickListener(View.OnClickListener onClickListener){
		imBack.setOnClickListener(onClickListener);
	}

	private void setData() {
		tvTitle.setText(titleResId != -1 ? AppUtils.getString(getContext(), titleResId) : "");
		setBackgroundColor(AppUtils.getColor(getContext(),colorId));
		if(isShowIm){
			Drawable drawable = AppUtils.getDrawable(getContext(),resId);
			drawable.setBounds(0, 0, AppUtils.dip2px(getContext(), 55), AppUtils.dip2px(getContext(), 25));
			tvTitle.setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		// Only an Activity context is finished; with any other context a tap does nothing.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}
}
