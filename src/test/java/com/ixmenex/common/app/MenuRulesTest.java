package com.ixmenex.common.app;

import static com.ixmenex.AppDriver.awaitDialog;
import static com.ixmenex.AppDriver.dialog;
import static com.ixmenex.AppDriver.message;
import static com.ixmenex.AppDriver.press;
import static com.ixmenex.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.ncat.utils.UsPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The menu shell's rules: the daily download prompt, back and home. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    @Test
    public void theDownloadPromptComesOnlyOnADayAfterTheLastDownload() {
        StandIns.server();
        AppDriver.newProcess();
        // The prompt's expected text uses the first 10 characters of the same value, so it matches
        // whatever format getDetailDisplayDate produces.
        UsPref.LAST_UPDATE.set(DefCommon.getDetailDisplayDate(-1));
        Activity menu = AppDriver.login("PDA01", "1234");
        String prompt = menu.getString(R.string.msg_need_download, DefCommon.getDetailDisplayDate(-1).substring(0, 10));
        press(awaitDialog(prompt), R.string.common_ok);
        AppDriver.settle(200);
        assertEquals("다운로드", text(menu, R.id.top_title));

        // The old `menu` activity is used after this only to read string resources.
        AppDriver.newProcess(); // the app starts again
        UsPref.LAST_UPDATE.set(DefCommon.getDetailDisplayDate(null));
        AppDriver.login("PDA01", "1234");
        AppDriver.settle(500);
        // No prompt carries today's date when today is the stored last update.
        assertNull(dialog(menu.getString(R.string.msg_need_download, DefCommon.getDetailDisplayDate(null).substring(0, 10))));
    }

    @Test
    public void backTwiceOrHomeLeavesAFormAndBackOnTheMenuAsksToExit() {
        StandIns.server();
        Activity menu = AppDriver.login("PDA01", "1234");
        menu.findViewById(R.id.mainFrag_quick_iv_5).performClick();
        AppDriver.settle(200);
        // The first back inside a form only shows the toast and leaves the form open; the second
        // back returns to the menu.
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.msg_exit_msg1), ShadowToast.getTextOfLatestToast());
        assertEquals("재고 등록", text(menu, R.id.top_title));
        menu.onBackPressed();
        AppDriver.settle(200);
        assertEquals("WMS", text(menu, R.id.top_title));

        menu.findViewById(R.id.mainFrag_quick_iv_5).performClick();
        AppDriver.settle(200);
        // Home goes straight back to the menu in a single press.
        menu.findViewById(R.id.ivTopHome).performClick();
        AppDriver.settle(200);
        assertEquals("WMS", text(menu, R.id.top_title));

        menu.onBackPressed();
        assertEquals(menu.getString(R.string.msg_exit_msg2), message());
        press(dialog(), R.string.common_ok);
        // Read without a further step, because step would destroy the finishing activity and drop
        // it from AppDriver's list.
        assertTrue(menu.isFinishing());
    }
}
