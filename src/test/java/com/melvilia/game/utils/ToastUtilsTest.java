/*
 * Checks ToastUtils against Robolectric's toast record. An empty message shows no toast, a plain
 * message shows as it is, and a coded one is prefixed with the code in parentheses, so 702 and
 * 网络错误 give (702)网络错误.
 */
package com.melvilia.game.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void showsMessagesAndCodedMessagesButNoEmptyOne() {
        ToastUtils.showShort("");
        assertEquals(0, ShadowToast.shownToastCount());

        ToastUtils.showShort("登录成功");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        ToastUtils.showShort(702, "网络错误");
        assertEquals("(702)网络错误", ShadowToast.getTextOfLatestToast());
    }
}
