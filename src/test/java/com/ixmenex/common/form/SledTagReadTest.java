package com.ixmenex.common.form;

import static com.ixmenex.AppDriver.text;
import static com.ixmenex.common.form.TestMenu.shown;
import static com.ixmenex.common.form.TestMenu.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.views.UsEditText;

import co.kr.veldazo.sled.SledStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tag reads of the RFID sled (its stand-in's three tags of NC1TS01-BK-095) reaching the test menu's forms on an EF500. */
@RunWith(RobolectricTestRunner.class)
public class SledTagReadTest {

    @Test
    public void sledTagsReachInspectionHistoryAndLocate() {
        SledStandIn sled = TestMenu.openWithSled(); // connects after the screen locks and unlocks, its battery shown
        MenuActivity menu = (MenuActivity) AppDriver.current();

        menu.findViewById(R.id.mainFrag_quick_tv_2).performClick(); // 상품 검품
        assertTrue(until(() -> menu.findViewById(R.id.readingBtn) != null));
        menu.findViewById(R.id.readingBtn).performClick(); // 시작
        assertTrue(until(() -> text(menu, R.id.totalCnt).equals("3")));
        menu.findViewById(R.id.readingBtn).performClick();
        menu.findViewById(R.id.rb_display_rfid).performClick();
        assertTrue(until(() -> shown(menu.findViewById(R.id.us_listView)).matches(".*\\|303400012001\\|.*\\|303400012002\\|.*\\|303400012003\\|.*")));

        TestMenu.tab(menu, 1); // 단건 검품: one pull of the trigger reads one tag
        sled.trigger(true);
        View single = (View) menu.findViewById(R.id.et_message).getParent();
        assertTrue(until(() -> shown(single).contains("|매장입고|20240306|R240306-02|강남점|")));
        sled.trigger(false);
        assertEquals("303400012001", ((UsEditText) menu.findViewById(R.id.et_rfid_code)).getText());

        menu.findViewById(R.id.ivTopHome).performClick();
        assertTrue(until(() -> menu.findViewById(R.id.mainFrag_quick_tv_3) != null));
        menu.findViewById(R.id.mainFrag_quick_tv_3).performClick(); // 상품 찾기, by RFID
        assertTrue(until(() -> menu.findViewById(R.id.rb_search_tag) != null));
        menu.findViewById(R.id.rb_search_tag).performClick();
        UsEditText search = menu.findViewById(R.id.et_search);
        search.setText("303400012001");
        search.performButtonClick();
        assertTrue(until(() -> "303400012001".equals(((UsEditText) menu.findViewById(R.id.et_search_uid)).getText())));
        assertTrue(menu.findViewById(R.id.submenu_btn3).isEnabled()); // 시작, for a tag too
        sled.trigger(true);
        View progress = menu.findViewById(R.id.us_progress);
        assertTrue(until(() -> shown(progress).startsWith("80%|"))); // the tag at -42 dBm
        assertTrue(shown(menu.findViewById(R.id.us_listView)).endsWith("|1|")); // only the searched tag of the three
        sled.trigger(false);
        assertTrue(until(() -> shown(progress).startsWith("0%|")));
    }
}
