package com.selnelia.histor.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.CloudStandIn;
import com.selnelia.intel.activity.IntelUserManagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J1, J3, J5: the family of the current device as the cloud keeps it. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static RecyclerView loadedList(IntelUserManagerActivity screen, int rows) throws Exception {
        RecyclerView list = screen.findViewById(R.id.rv_user_list);
        assertTrue("the cloud's users are listed", AppFixture.waitFor(() -> list.getAdapter().getItemCount() == rows, 10000));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void adminSeesFamilyAndRemovesMember() throws Exception {
        cloud = Family.cloud();
        Family.signedIn(Family.ADMIN, 1);
        IntelUserManagerActivity screen = Robolectric.buildActivity(IntelUserManagerActivity.class).setup().get();
        RecyclerView list = loadedList(screen, 4); // admin, "shared with" header, member, invitation
        assertEquals("138 0000 0001", text(list.getChildAt(0), R.id.tv_admin));
        assertEquals("Grandma", text(list.getChildAt(2), R.id.user_name));
        assertEquals("Uncle", text(list.getChildAt(3), R.id.user_name));
        assertEquals(screen.getString(R.string.guest_not_added_status), text(list.getChildAt(3), R.id.tv_time));

        list.getChildAt(2).findViewById(R.id.delete_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertTrue("the member's row goes", AppFixture.waitFor(() -> list.getAdapter().getItemCount() == 3, 10000));
        assertEquals(1, Family.device(cloud).getJSONArray("users").length());
    }
}
