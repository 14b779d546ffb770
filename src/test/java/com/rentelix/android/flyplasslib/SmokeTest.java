package com.rentelix.android.flyplasslib;

import static org.junit.Assert.*;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        ChooseAirport a = Robolectric.buildActivity(ChooseAirport.class).setup().get();
        ListView lv = a.findViewById(R.id.airports);
        assertTrue(lv.getAdapter().getCount() > 40);
    }
}
