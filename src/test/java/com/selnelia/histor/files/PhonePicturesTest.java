package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.backup.PhoneData;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.ui.activities.HSLocalFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/** The phone's pictures page (HSLocalFileActivity index 1), as the upload menu's "Upload pic" opens it. */
@RunWith(RobolectricTestRunner.class)
public class PhonePicturesTest {

    /** E15: the phone's pictures are listed from its MediaStore and both are picked. */
    @Test
    public void phonePicturesAreListedAndPicked() throws Exception {
        PhoneData.clear();
        PhoneData.serve(MediaStore.AUTHORITY);
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name), "png");
            PhoneData.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID, name.hashCode(),
                    MediaStore.Images.Media.DATA, f.getPath());
        }
        HSApplication.getInstance().clearFileItem();
        Intent i = new Intent(AppFixture.app(), HSLocalFileActivity.class).putExtra("index", 1).putExtra("currentItem", R.string.local);
        HSLocalFileActivity act = Robolectric.buildActivity(HSLocalFileActivity.class, i).setup().get();
        RecyclerView grid = act.findViewById(R.id.rv_local_grid);
        assertTrue("the phone's pictures are listed", AppFixture.waitFor(() -> Files.names(grid, R.id.tv_grid_name).size() == 2, 5000));
        assertEquals(new HashSet<>(Arrays.asList("a.png", "b.png")), new HashSet<>(Files.names(grid, R.id.tv_grid_name)));

        Files.click(act.findViewById(R.id.edit));
        Files.cell(grid, "a.png").performClick();
        Files.cell(grid, "b.png").performClick();
        assertEquals("both are picked", 2, HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }
}
