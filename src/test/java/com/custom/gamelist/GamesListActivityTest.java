package com.custom.gamelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenvidex.mame4droid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesListActivityTest {

    @Test
    public void startShowsToolbarAddButtonGridAndEmptyText() {
        GamesListActivity activity = Robolectric.buildActivity(GamesListActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("MAME4droid", toolbar.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.fab));
        assertNotNull(activity.findViewById(R.id.catlist));
        TextView empty = activity.findViewById(R.id.empty_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.empty_list), empty.getText().toString());
    }
}
