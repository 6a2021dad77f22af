/*
 * Base popup that sets itself up for focus and dismissal on outside touch, then runs the subclass
 * hooks from inside its constructor. loadViewLayout must call one of the setContentView overloads,
 * because each of them stores mContentView and both findViewById lookups search only that view.
 * Width comes from the caller and height wraps content. These hooks run during the base
 * constructor, so subclass field initializers have not run yet when the hooks execute.
 */
package com.common.lib.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.common.lib.utils.ResourceUtil;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {

    protected Context mContext;

    /**
     * Stored for subclasses; the two-argument constructor leaves it 0.
     */
    protected int mDirection;

    protected View mContentView;

    //--- 构造函数 ---
    public BasePopupWindow(Context context, int direction, int width) {
        super(context);
        mDirection = direction;
        //---初始化---
        init(context, width);
    }

    //--- 构造函数 ---
    public BasePopupWindow(Context context, int width) {
        super(context);
        //---初始化---
        init(context, width);
    }

    //--- 初始化初始视图 ---
    private void init(Context context, int width) {
        mContext = context;
        setFocusable(true);//窗口可获取焦点
        setOutsideTouchable(true);//点击外部区域可关闭
        // A ColorDrawable with no color gives the popup a background with no visible fill.
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        // This must precede the hooks that search mContentView, which stays null until a
        // setContentView overload runs.
        loadViewLayout();
        setWidth(width);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        //--- 初始化视图 ---
        findViewById();
        //--- 处理逻辑 ---
        processLogic();
        //--- 设置监听器 ---
        setListener();
    }

    //----------------------------------------------------

    public void setContentView(int resId) {
        // The layout is inflated with a null parent, so attributes on the layout's root that need
        // a parent are not applied.
        mContentView = LayoutInflater.from(mContext).inflate(resId, null);
        super.setContentView(mContentView);
    }

    public void setContentView(String resId) {
        mContentView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, resId), null);
        super.setContentView(mContentView);
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        super.setContentView(mContentView);
    }

    public View findViewById(int viewId) {
        // This searches only the popup content, never the host activity.
        return mContentView.findViewById(viewId);
    }

    public View findViewById(String id) {
        return mContentView.findViewById(ResourceUtil.getId(mContext, id));
    }

    //--- 抽象方法 ---

    //--- 加载布局 ---
    public abstract void loadViewLayout();

    //--- 找到视图 ---
    public abstract void findViewById();

    //--- 处理逻辑 ---
    public abstract void processLogic();

    //--- 设置监听器 ---
    public abstract void setListener();

    public void dismissAnimation() {
        // Calls PopupWindow.dismiss directly, which skips any dismiss override in a subclass.
        super.dismiss();
    }

}
