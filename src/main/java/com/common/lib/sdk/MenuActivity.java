/*
 * Shows the floating-menu screen with five rows: user center, recharge, customer service, switch
 * account and hide the floating view. Layout, views and icons are looked up by resource name
 * through ResourceUtil rather than through R fields. Each row's LinearLayout forwards its clicks
 * to onClick, and every action needs the URL data in DataStore. The three web rows open
 * WebViewActivity with URLs passed through UrlUtil.addWapParams. The last two rows call back to a
 * listener or remove the floating view.
 */
package com.common.lib.sdk;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.WebViewActivity;
import com.common.lib.utils.AppUtils;
import com.common.lib.utils.FloatMenuManager;
import com.common.lib.utils.ResourceUtil;
import com.common.lib.utils.UrlUtil;

public class MenuActivity extends BaseActivity {

    /**
     * The text views only carry the row icons; clicks are taken on the surrounding LinearLayouts.
     */
    private TextView tv_vip_center, tv_recharge, tv_custom_service, tv_switch_account, tv_dismiss_flow;
    private LinearLayout ll_vip_center, ll_recharge, ll_custom_service, ll_switch_account, ll_dismiss_flow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void findViewById() {
        // Each name here must exist in the layout set by loadViewLayout. The row names are matched
        // again in onClick through ResourceUtil.getId, so renaming one needs both places changed.
        tv_vip_center = (TextView) findViewById("tv_vip_center");
        ll_vip_center = (LinearLayout) findViewById("ll_vip_center");
        setTextSelector(tv_vip_center, "selector_user_center");

        tv_custom_service = (TextView) findViewById("tv_custom_service");
        ll_custom_service = (LinearLayout) findViewById("ll_custom_service");
        setTextSelector(tv_custom_service, "selector_service_center");

        tv_recharge = (TextView) findViewById("tv_recharge");
        ll_recharge = (LinearLayout) findViewById("ll_recharge");
        setTextSelector(tv_recharge, "selector_recharge_center");

        tv_switch_account = (TextView) findViewById("tv_switch_account");
        ll_switch_account = (LinearLayout) findViewById("ll_switch_account");
        setTextSelector(tv_switch_account, "selector_change_account");

        tv_dismiss_flow = (TextView) findViewById("tv_dismiss_flow");
        ll_dismiss_flow = (LinearLayout) findViewById("ll_dismiss_flow");
        setTextSelector(tv_dismiss_flow, "selector_hide_flow");

        showTopBarImg(true, "");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("activity_menu");
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        // The activity itself listens to all five rows, so onClick tells them apart by view id.
        ll_vip_center.setOnClickListener(this);
        ll_recharge.setOnClickListener(this);
        ll_custom_service.setOnClickListener(this);
        ll_switch_account.setOnClickListener(this);
        ll_dismiss_flow.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    public void onClick(View view) {
        // This check comes before any branch, so switching account and hiding the floating view
        // are blocked too until URL data has been loaded.
        if (DataStore.getInstance().getUrlData() == null) {
            Toast.makeText(mContext, R.string.please_active_first, Toast.LENGTH_SHORT).show();
        } else {
            if (view.getId() == ResourceUtil.getId(mContext, "ll_vip_center")) {
                new WebViewActivity.Builder().setContext(mContext).setUrl(UrlUtil.addWapParams(DataStore.getInstance().getUrlData().getUser(), mContext)).build();
            } else if (view.getId() == ResourceUtil.getId(mContext, "ll_recharge")) {
                new WebViewActivity.Builder().setContext(mContext).setUrl(UrlUtil.addWapParams(DataStore.getInstance().getUrlData().getPay(), mContext)).build();
            } else if (view.getId() == ResourceUtil.getId(mContext, "ll_custom_service")) {
                new WebViewActivity.Builder().setContext(mContext).setUrl(UrlUtil.addWapParams(DataStore.getInstance().getUrlData().getSupport(), mContext)).build();
            } else if (view.getId() == ResourceUtil.getId(mContext, "ll_switch_account")) {
                // The account-change listener is optional; when none is registered the menu just
                // closes.
                if (DataStore.getInstance().getmFloatAccountChangeListner() != null) {
                    DataStore.getInstance().getmFloatAccountChangeListner().onsuccess();//回调切换账号
                }
                finish();
            } else if (view.getId() == ResourceUtil.getId(mContext, "ll_dismiss_flow")) {
                hideFlow();
            }
        }
    }

    private void hideFlow() {
        // Hiding asks for confirmation first. Confirm destroys the floating view and closes the
        // menu, while cancel only dismisses the dialog and the menu stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(ResourceUtil.getStringId(mContext, "dialog_msg"))
                .setCancelable(true)
                .setPositiveButton(ResourceUtil.getStringId(mContext, "dialog_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FloatMenuManager.getInstance().destroyFloatView();
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(ResourceUtil.getStringId(mContext, "dialog_cancle"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    public void setTextSelector(TextView view, String name) {
        Drawable drawable = AppUtils.getDrawable(this, ResourceUtil.getDrawableId(this, name));
        // setCompoundDrawables draws using the drawable's existing bounds, so they are set here to
        // a 20 dp square converted to pixels; without bounds the icon would not show.
        drawable.setBounds(0, 0, AppUtils.dip2px(this, 20), AppUtils.dip2px(this, 20));
        view.setCompoundDrawables(drawable, null, null, null);
    }
}
