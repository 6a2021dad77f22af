/*
 * Base dialog that gets its theme from a style looked up by name, then builds and sizes its own
 * window in onCreate. onCreate first runs the subclass hooks in a fixed order (loadLayout,
 * findViewById, processLogic, setListener). It then either fills the screen or derives a size from
 * orientation, screen short side and mScale, centers the window and blocks outside-touch cancel.
 * Subclasses can load layouts and find views by resource name through the String overloads.
 */
package com.common.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.lib.utils.CommonUtil;
import com.common.lib.utils.ResourceUtil;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Size multiplier for the computed window; the matchParent constructor leaves it 0, which is
     * fine because that path never reads it.
     */
    private float mScale;
    /**
     * Only the matchParent constructor sets this, so both scale constructors produce a computed
     * size rather than full screen.
     */
    private boolean mMatchParent;

    //--- 构造函数 ---
    public BaseDialog(Context context, boolean matchParent) {
        super(context, ResourceUtil.getStyleId(context, "CSDialogStyle"));
        mMatchParent = matchParent;
    }

    public BaseDialog(Context context, float scale) {
        super(context, ResourceUtil.getStyleId(context, "CSDialogStyle"));
        mScale = scale;
    }

    public BaseDialog(Context context, float scale, String style) {
        super(context, ResourceUtil.getStyleId(context, style));
        mScale = scale;
    }

    /**
     * 对话框初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //--- 无标题栏 ---
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request comes before super.onCreate and before initView sets any content
        // view.
        super.onCreate(savedInstanceState);

        // The subclass hooks run before the window is sized, so the layout already exists when the
        // attributes are changed.
        initView();
        Window window = getWindow();

        // A transparent window background lets only the layout's own drawing show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();

        if (mMatchParent) {
            params.width = CommonUtil.getWidthMetrics(getContext());
            params.height = CommonUtil.getHeightMetrics(getContext());
        } else {
            //--- 获取屏幕方向 ---
            int screenDirecton = CommonUtil.getScreenDirection(getContext());
            // In portrait the width is the short side, so width is chosen first and height follows
            // from it.
            if (screenDirecton == Configuration.ORIENTATION_PORTRAIT) {
                int shortSide = CommonUtil.getScreenWidth(getContext());
                if (shortSide >= 720) {
                    // Example: short side 1080 and scale 1 give 420dp converted to px; at density
                    // 3 that is 1260px.
                    params.width = CommonUtil.dip2px(getContext(), 420 * mScale);
                } else if (shortSide >= 480) {
                    params.width = CommonUtil.dip2px(getContext(), 380 * mScale);
                } else {
                    // Below 480 the width is 90% of the metric width and ignores mScale; for
                    // example, 400 becomes 360.
                    params.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 10;
                }
                // mScale is applied again here. With scale 0.5, the width comes from 210dp and the
                // height is width*16/15*0.5.
                params.height = (int) (params.width * (float) 16 / 15 * mScale);
            } else {
                int shortSide = CommonUtil.getScreenHeight(getContext());
                if (shortSide >= 720) {
                    params.height = CommonUtil.dip2px(getContext(), 420 * mScale);
                } else if (shortSide >= 480) {
                    params.height = CommonUtil.dip2px(getContext(), 380 * mScale);
                } else {
                    // Example: a 460px height at scale 1 gives (int)(460*0.88)=404.
                    params.height = (int) (CommonUtil.getHeightMetrics(getContext()) * 0.88f * mScale);
                }
                // Integer math gives 9/16 of the width with no scale; for example, 1920 becomes
                // 1080.
                params.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 16;
            }
        }
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        setCanceledOnTouchOutside(false);
    }

    //---------------------------初始化-----------------------------

    private void initView() {
        // loadLayout must set the content view first, or the view lookups in findViewById return
        // nothing.
        loadLayout();
        findViewById();
        processLogic();
        setListener();
    }

    public void setContentView(String layoutResID) {
        // The layout is resolved by name at runtime instead of by a compiled R id.
        int layoutId = ResourceUtil.getLayoutId(getContext(), layoutResID);
        super.setContentView(layoutId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public View findViewById(String resID) {
        // The id name is resolved to an int, then the normal lookup is done on the dialog content.
        return super.findViewById(ResourceUtil.getId(getContext(), resID));
    }

    //--- 初始化View布局 ---
    protected abstract void loadLayout();

    //--- 找到视图 ---
    protected abstract void findViewById();

    //--- 处理逻辑 ---
    protected abstract void processLogic();

    //--- 设置Listener ---
    protected abstract void setListener();
}
