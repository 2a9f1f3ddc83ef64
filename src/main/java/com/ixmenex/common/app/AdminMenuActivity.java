/*
 * Admin menu screen that first stops and releases the scanner, then builds its menu buttons from
 * the AdminLayoutService that ProjectManager supplies. Each entry of getDisplayButtons becomes a
 * clickable TextView tagged with its MenuType, and clicks are passed back to the service only
 * after a brand is chosen in the spinner. The service receives onCreated before the buttons are
 * built and again with the spinner afterwards. Pressing back asks for confirmation before
 * finishing.
 */
package com.ixmenex.common.app;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.service.AdminLayoutService;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.views.UsSpinner;

import java.util.Map;

public class AdminMenuActivity extends AbstActivity implements View.OnClickListener {
    int mTextSize;
    int mTopMargin;
    private TextView topMode;
    private UsSpinner mSpBrand;
    AdminLayoutService layoutService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops reading, then releases the scanner, as this screen opens.
        ScannerHelper.Stop();
        ScannerHelper.Release(true);
        setContentView(R.layout.activity_menu_admin);
        findViewById(R.id.ivTopHome).setOnClickListener(v -> onBackPressed());
        topMode = (TextView) findViewById(R.id.top_mode);
        topMode.setText("");
        mSpBrand = (UsSpinner) findViewById(R.id.spBrand);
        mSpBrand.setListViewHeight(UsDlgListView.ListViewHeight.WRAP_CONTENT);

        layoutService = ProjectManager.adminLayoutService();
        // Without a service, the screen shows only its frame and clicks do nothing.
        if (layoutService != null) {
            ((TextView) findViewById(R.id.top_title)).setText(layoutService.getTitleRes(getApplicationContext()));
            layoutService.onCreated(this);
            mTextSize = getResources().getDimensionPixelSize(R.dimen.font_kor_size_def);
            mTopMargin = getResources().getDimensionPixelSize(R.dimen.medium_margin);

            LinearLayout ll = findViewById(R.id.ll_menu);
            // Buttons are added in the map's iteration order.
            for (Map.Entry<MenuType, Integer> e : layoutService.getDisplayButtons().entrySet()) {
                View btn = makeMenuView(e.getKey(), e.getValue());
                ll.addView(btn);
            }
            // This second callback receives the brand spinner after all the buttons exist.
            layoutService.onCreated(this, mSpBrand);
        }
    }

    private View makeMenuView(MenuType type, @StringRes int stringResId) {
        TextView btn;
        btn = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, mTopMargin, 0, 0);
        btn.setLayoutParams(lp);
        btn.setBackgroundResource(R.drawable.sel_menu_btn);
        btn.setGravity(Gravity.CENTER);
        btn.setText(stringResId);
        // Opaque white text.
        btn.setTextColor(0xffffffff);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        btn.setTag(type);
        btn.setOnClickListener(this);
        return btn;
    }

    @Override
    public void onClick(View v) {
        if (layoutService == null) return;
        // A brand must be selected before the tag's MenuType is dispatched.
        if (mSpBrand.getSelectedCDS() == null) {
            UsDlgSimple.build(this).setMsg(R.string.msg_req_brand).show();
            return;
        }
        layoutService.onClick((MenuType) v.getTag(), this);
    }


    @Override
    public void onBackPressed() {
        // finish runs only when the positive button is pressed.
        UsDlgSimple.build(this, this::finish).setMsg(R.string.msg_exit_msg2).setNegativeButton().show();
    }
}
