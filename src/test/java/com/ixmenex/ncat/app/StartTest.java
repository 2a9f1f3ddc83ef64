package com.ixmenex.ncat.app;

import static org.junit.Assert.assertEquals;

import com.ixmenex.AppDriver;
import com.ixmenex.StandIns;
import com.ixmenex.common.app.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void introChecksTheVersionThenLoginOpensTheMenu() {
        StandIns.server();
        assertEquals(MenuActivity.class, AppDriver.login("PDA01", "1234").getClass());
    }
}
