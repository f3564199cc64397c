/*
 * Screens extend this and call setContentView(String) from initLayout, because titleText,
 * leftButton and rightButton stay null until that call. Code in initLayout may use those fields
 * only after it. bindEvents runs later, so a screen can replace the close listener that
 * setContentView puts on both buttons.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.util.ResUtil;

/**
 * Base of the SDK screens: onCreate runs initLayout, findViews, bindEvents and loadData in that
 * order. setContentView(String) also finds the shared title bar (whale_title_bar).
 */
public abstract class BaseActivity extends Activity {

    protected TextView titleText;
    protected Button leftButton;
    protected Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        findViews();
        bindEvents();
        loadData();
    }

    /**
     * The layout and all three ids are resolved by name through ResUtil. If the layout lacks
     * left_button or right_button, findViewById returns null and setOnClickListener below throws a
     * NullPointerException.
     */
    protected void setContentView(String layoutName) {
        setContentView(ResUtil.getLayoutId(this, layoutName));
        titleText = findViewById(ResUtil.getId(this, "title_text"));
        leftButton = findViewById(ResUtil.getId(this, "left_button"));
        rightButton = findViewById(ResUtil.getId(this, "right_button"));
        // A title-bar button that the screen does not bind in bindEvents closes the screen
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        leftButton.setOnClickListener(closeListener);
        rightButton.setOnClickListener(closeListener);
    }

    /**
     * Must call setContentView(String), since findViews and bindEvents run next and use the
     * title-bar fields.
     */
    protected abstract void initLayout();

    protected abstract void findViews();

    protected abstract void bindEvents();

    protected abstract void loadData();
}
