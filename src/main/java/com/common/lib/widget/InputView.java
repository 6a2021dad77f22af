/*
 * Compound input row that inflates view_input into itself, then applies four XML attributes to its
 * background, icon, hint and divider line. Any attribute left out of the XML falls back to a
 * built-in default resource. Callers read the trimmed text and attach text watchers. Every measure
 * pass replaces the row's layout params with full width, 60dp height and 20dp side margins.
 */
package com.common.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.R;
import com.common.lib.utils.AppUtils;

public class InputView extends LinearLayout {

    private EditText edInput;
    private ImageView imInput;
    private View viewLine;

    //获取属性
    private boolean isShowLine;
    private int imResId;
    private int textHintId;
    private int backgroundId;

    public InputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The attributes are copied into fields here so setData can apply them after the children
        // exist.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);

        isShowLine = a.getBoolean(R.styleable.InputView_isShowLine,false);
        imResId = a.getResourceId(R.styleable.InputView_imRedId, R.drawable.username);
        textHintId = a.getResourceId(R.styleable.InputView_textHint,R.string.account_login);//hint的字符资源
        backgroundId = a.getResourceId(R.styleable.InputView_background,R.color.white);

        // The TypedArray is recycled only after every value has been read into a field.
        a.recycle();//资源回收

        // The order is required: setData uses the children that findAllViews finds, and those
        // exist only after inflation.
        addView();//添加View的布局
        findAllViews();//找到所有的子View
        setData();//设置相对应的数据
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Whatever size and margins the XML gave are overridden. At density 2 this is 120px high
        // with 40px margins. The params are set after super.onMeasure has already run, so they
        // take effect on a later layout pass.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dip2px(getContext(),60));
        params.leftMargin = AppUtils.dip2px(getContext(),20);
        params.rightMargin = AppUtils.dip2px(getContext(),20);
        setLayoutParams(params);
    }

    /**
     * 添加自定义view的layout布局
     */
    private void addView(){
        // attachToRoot is true, so the inflated children become direct children of this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_input,this,true);
    }

    /**
     * 获取所有子View
     */
    private void findAllViews(){
        edInput = findViewById(R.id.edInput);
        imInput = findViewById(R.id.imInput);
        viewLine = findViewById(R.id.viewLine);
    }

    /**
     * 设置子View相对应的数据
     */
    private void setData(){
        setBackgroundResource(backgroundId);
        // GONE removes the divider from the layout entirely instead of just hiding it.
        viewLine.setVisibility(isShowLine ? View.VISIBLE : View.GONE);
        imInput.setImageResource(imResId);
        edInput.setHint(textHintId);
    }

    /**
     * 获取当前输入的文字
     */
    public String getInputText(){
        // Surrounding whitespace is removed, so "  ab " returns "ab" and an input of only spaces
        // returns "".
        return edInput.getText().toString().trim();
    }

    /**
     * 设置文字监听器
     */
    public void setTextWatcher(TextWatcher watcher){
        // Watchers are added, not replaced, so each call registers one more listener.
        edInput.addTextChangedListener(watcher);
    }
}
