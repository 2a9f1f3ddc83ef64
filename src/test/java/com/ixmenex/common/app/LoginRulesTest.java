package com.ixmenex.common.app;

import static com.ixmenex.AppDriver.dialog;
import static com.ixmenex.AppDriver.loginScreen;
import static com.ixmenex.AppDriver.message;
import static com.ixmenex.AppDriver.pickWarehouse;
import static com.ixmenex.AppDriver.press;
import static com.ixmenex.AppDriver.text;
import static com.ixmenex.AppDriver.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.preference.DefPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The login's refusals, saved id and auto login, and the brand kept from the last session. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * The refusal for NOBRAND arrives after background work, so until keeps stepping the looper.
     * The same LoginActivity instance stays on top, and no login id is stored.
     */
    @Test
    public void aUserWithoutBrandsIsRefusedAndNothingIsSaved() {
        StandIns.server();
        Activity login = loginScreen();
        pickWarehouse(login, 0);
        typeLogin(login, "NOBRAND", "1234");
        // The toast comes from the server's answer, not from the press itself, so the test polls
        // for it for up to 10 s.
        assertTrue(AppDriver.until(() -> "선택할 수 있는 창고가 없습니다.".equals(ShadowToast.getTextOfLatestToast()), 10_000));
        assertSame(login, AppDriver.current());
        assertNull(DefPref.LAST_LOGIN_ID.get());
    }

    @Test
    public void withoutPermissionsTheLoginAsksForThem() {
        StandIns.server();
        Activity login = loginScreen();
        pickWarehouse(login, 0);
        // The permission is denied only after launch granted it and the warehouse was picked, so
        // the check made at the login press is what is tested.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        typeLogin(login, "PDA01", "1234");
        assertEquals(login.getString(R.string.msg_need_permission), message());
        press(dialog(), R.string.common_ok);
        // Pressing OK on the prompt makes the activity request the permission, and Robolectric
        // records the request.
        assertTrue(Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        assertSame(login, AppDriver.current());
    }

    @Test
    public void aSavedIdIsFilledInAndAutoLoginLogsInAtTheNextStart() {
        StandIns.server();
        Activity login = loginScreen();
        // Auto login stays disabled until save-id is checked.
        CheckBox auto = login.findViewById(R.id.login_cb_autoLogin);
        assertFalse(auto.isEnabled());
        login.findViewById(R.id.login_cb_saveId).performClick();
        assertTrue(auto.isEnabled());
        pickWarehouse(login, 1);
        typeLogin(login, "PDA01", "1234");
        assertTrue(AppDriver.until(() -> AppDriver.current() instanceof MenuActivity, 20_000));

        // Same Application, so launch skips newProcess and the saved id is read back from the
        // stored preferences.
        Activity again = loginScreen();
        assertEquals("PDA01", text(again, R.id.login_et_id));
        // Only the id is filled in again; the password field comes back empty.
        assertEquals("", text(again, R.id.login_et_password));
        again.findViewById(R.id.login_cb_autoLogin).performClick();
        typeLogin(again, "PDA01", "1234");
        assertTrue(AppDriver.until(() -> AppDriver.current() instanceof MenuActivity, 20_000));
        assertEquals("20", DefSetting.CD_CUSTOMER);

        // No typing at this third start: the stored auto login alone has to reach MenuActivity.
        AppDriver.launch();
        assertTrue(AppDriver.until(() -> AppDriver.current() instanceof MenuActivity, 20_000));
    }

    @Test
    public void theLastBrandIsTakenAgainWhileItIsStillAssigned() {
        StandIns.server();
        // Called before the preference is written, so that login's launch sees the same
        // Application and does not start another process after the write.
        AppDriver.newProcess();
        DefPref.LAST_LOGIN_CUSTOMER_DEPART.set(pair("10", "NK"));
        AppDriver.login("PDA03", "1234");
        assertEquals("NK", DefSetting.CD_DEPART);
        // The stored customer 30 with NK is not taken again; the login picks NC instead and stores
        // that.
        DefPref.LAST_LOGIN_CUSTOMER_DEPART.set(pair("30", "NK"));
        AppDriver.login("PDA03", "1234");
        assertEquals("NC", DefSetting.CD_DEPART);
        assertEquals("NC", DefPref.LAST_LOGIN_CUSTOMER_DEPART.get().CD_DEPART);
    }

    /**
     * Only the customer and department codes are set; the other fields keep their defaults.
     */
    private static CustomerDepart pair(String customer, String depart) {
        CustomerDepart cd = new CustomerDepart();
        cd.CD_CUSTOMER = customer;
        cd.CD_DEPART = depart;
        return cd;
    }
}
