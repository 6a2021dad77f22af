package com.common.lib.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.common.lib.utils.AppManager;
import com.common.lib.utils.AppUtils;
import com.common.lib.utils.ResourceUtil;
import com.common.lib.widget.TopBarView;

/**
 * Base of the SDK's screens. onCreate runs the five steps below in order; views and layouts are
 * found by resource name.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Kept in AppManager so other code can close this screen by class.
        AppManager.getAppManager().addActivity(this);

        getExtraParams();
        loadViewLayout();
        findViewById();
        processLogic();
        setListener();
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public void setContentView(String layoutName) {
        setContentView(ResourceUtil.getLayoutId(this, layoutName));
    }

    public View findViewById(String idName) {
        return findViewById(ResourceUtil.getId(this, idName));
    }

    /**
     * Shows the logo (showImg) or the given title in the screen's top bar. A screen without a top
     * bar is left as it is.
     */
    protected void showTopBarImg(boolean showImg, String title) {
        // No decor yet means no layout was set, so there is no top bar to look in.
        View decor = getWindow().peekDecorView();
        if (decor == null) {
            return;
        }
        View topbar = decor.findViewById(ResourceUtil.getId(this, "topbar"));
        if (!(topbar instanceof TopBarView)) {
            return;
        }
        TextView tvTitle = (TextView) topbar.findViewById(ResourceUtil.getId(this, "tvTitle"));
        if (tvTitle == null) {
            return;
        }
        if (showImg) {
            Drawable drawable = AppUtils.getDrawable(this, ResourceUtil.getDrawableId(this, "logo"));
            // Fixed at 55dp by 25dp, as in WebViewActivity.
            drawable.setBounds(0, 0, AppUtils.dip2px(this, 55f), AppUtils.dip2px(this, 25f));
            tvTitle.setCompoundDrawables(drawable, null, null, null);
            tvTitle.setText("");
        } else {
            tvTitle.setCompoundDrawables(null, null, null, null);
            tvTitle.setText(title);
        }
    }

    //--- 获取Intent传值 ---
    protected abstract void getExtraParams();

    //--- 加载布局 ---
    protected abstract void loadViewLayout();

    //--- 找到视图 ---
    protected abstract void findViewById();

    //--- 处理逻辑 ---
    protected abstract void processLogic();

    //--- 设置监听器 ---
    protected abstract void setListener();
}
