package com.ixmenex.ncat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.app.LoginActivity;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.views.UsSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void introChecksTheVersionThenLoginOpensTheMenu() {
        StandIns.server();
        AppDriver.launch();
        assertTrue(AppDriver.until(() -> AppDriver.current() instanceof LoginActivity, 10_000));

        Activity login = AppDriver.current();
        UsSpinner warehouse = login.findViewById(R.id.login_sp_brand);
        warehouse.performTouchEvent();
        assertTrue(AppDriver.until(() -> warehouse.size() > 0, 10_000));
        warehouse.set(0);
        ((EditText) login.findViewById(R.id.login_et_id)).setText("PDA01");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("1234");
        login.findViewById(R.id.login_btn_login).performClick();

        assertTrue(AppDriver.until(() -> AppDriver.current() instanceof MenuActivity, 20_000));
        assertEquals(MenuActivity.class, AppDriver.current().getClass());
    }
}
