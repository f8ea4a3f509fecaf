/*
 * Checks MainActivity's first screen against an emptied backend: the four tab labels, the home tab
 * selected, two category button labels, and that the me tab selects itself and shows wodefadan_ly.
 */
package com.jalralix.huiyoudan;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void startsWithFourTabsAndTheHomeCategories() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String[] names = {"首页", "建筑工人", "发单", "我的"};
        int[] ids = {R.id.tab_home, R.id.tab_jzgr, R.id.tab_fadan, R.id.tab_me};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
        }
        assertTrue(activity.findViewById(R.id.tab_home).isSelected());
        assertEquals("钟点工", ((Button) activity.findViewById(R.id.col_1_btn)).getText().toString());
        assertEquals("装修", ((Button) activity.findViewById(R.id.col_4_btn)).getText().toString());

        Host.click(activity, R.id.tab_me);
        assertTrue(activity.findViewById(R.id.tab_me).isSelected());
        // wodefadan_ly is the entry that OrdersTest clicks to open OrdersMyActivity.
        assertNotNull(activity.findViewById(R.id.wodefadan_ly));
    }
}
