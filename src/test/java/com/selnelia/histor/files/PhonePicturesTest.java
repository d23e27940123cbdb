/*
 * Fills PhoneData with picture, video, song and document rows whose files are written under
 * external storage, then opens HSLocalFileActivity at page index 1 to 4 and checks what each page
 * lists and counts. The picker helper builds the picture page and waits for its grid; the picture
 * tests then use edit mode, tile clicks and day labels, and read the selection kept in
 * HSApplication's operation data. PhoneData.clear and clearFileItem run before each setup because
 * both hold state shared across tests.
 */
package com.selnelia.histor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

/** The phone's pictures, videos and music pages (HSLocalFileActivity index 1, 2, 3), as the upload menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class PhonePicturesTest {

    /**
     * The phone's pictures {@code names} in its MediaStore, each modified at its {@code times} entry (0: now); the
     * upload picker's picture page (as "+" > Upload pic opens it) listing them.
     */
    private static HSLocalFileActivity picker(String[] names, long[] times) throws Exception {
        // Drops rows left by an earlier test; serve is then called with the media store's
        // authority, and the rows added below are placed under the media store's content URIs.
        PhoneData.clear();
        PhoneData.serve(MediaStore.AUTHORITY);
        for (int n = 0; n < names.length; n++) {
            File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + names[n]);
            f.getParentFile().mkdirs();
            // A real 40x30 PNG is written, so the file holds image data for the tile to show.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
            // A zero entry keeps the write time (now). Any other value sets the modified time in
            // milliseconds, and the day-label test uses these times to split the pictures into
            // days.
            if (times[n] != 0) {
                f.setLastModified(times[n]);
            }
            // The row's _ID comes from the name's hashCode, so each name used here gets its own
            // id, and DATA points at the file just written.
            PhoneData.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID, names[n].hashCode(),
                    MediaStore.Images.Media.DATA, f.getPath());
        }
        // The selection lives in the application instance and would otherwise carry picks over
        // from a previous test into the count assertions.
        HSApplication.getInstance().clearFileItem();
        // Index 1 opens the pictures page.
        Intent i = new Intent(AppFixture.app(), HSLocalFileActivity.class).putExtra("index", 1).putExtra("currentItem", R.string.local);
        HSLocalFileActivity act = Robolectric.buildActivity(HSLocalFileActivity.class, i).setup().get();
        RecyclerView grid = act.findViewById(R.id.rv_local_grid);
        // Waits up to 5000 ms until the grid shows exactly as many name cells as pictures were
        // seeded, so callers start from a full grid.
        assertTrue("the phone's pictures are listed", AppFixture.waitFor(() -> Files.names(grid, R.id.tv_grid_name).size() == names.length, 5000));
        return act;
    }

    /** The phone's pictures are listed from its MediaStore and both are picked. */
    @Test
    public void phonePicturesAreListedAndPicked() throws Exception {
        // Both times are 0, so both pictures carry the time they were written.
        HSLocalFileActivity act = picker(new String[]{"a.png", "b.png"}, new long[]{0, 0});
        RecyclerView grid = act.findViewById(R.id.rv_local_grid);
        assertEquals(new HashSet<>(Arrays.asList("a.png", "b.png")), new HashSet<>(Files.names(grid, R.id.tv_grid_name)));

        // Edit mode has to be on before a tile click counts as a pick; each click then adds one
        // file item.
        Files.click(act.findViewById(R.id.edit));
        Files.cell(grid, "a.png").performClick();
        Files.cell(grid, "b.png").performClick();
        assertEquals("both are picked", 2, HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    /** In the upload picker a day header's label selects that day's pictures; a second tap unselects them. */
    @Test
    public void phonePicturesDayLabelSelectsThatDay() throws Exception {
        // Noon keeps the time well inside its calendar day, so the picture's day and the label's
        // day agree.
        long noon = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-15 12:00").getTime();
        // a.png and b.png share one day; c.png is 86,400,000 ms (24 hours) later, on the next day,
        // so the grid has two day headers.
        HSLocalFileActivity act = picker(new String[]{"a.png", "b.png", "c.png"}, new long[]{noon, noon, noon + 86_400_000});
        RecyclerView grid = act.findViewById(R.id.rv_local_grid);
        Files.click(act.findViewById(R.id.edit));
        // AlbumTest.dayLabel finds the header showing this label; clicking it should pick the two
        // pictures from that day.
        AlbumTest.dayLabel(grid, "2024/03/15").performClick();
        // once the redrawn tile shows its picture (the placeholder gone), it keeps the grid's tile size
        assertTrue(AppFixture.waitFor(() -> !(((ImageView) Files.cell(grid, "a.png").findViewById(R.id.iv_image)).getDrawable() instanceof BitmapDrawable), 5000));
        // c.png belongs to the other header; it must still have a cell after the redraw.
        View other = Files.cell(grid, "c.png");
        assertTrue("the other day's tile stays on screen, as large", other != null && other.getHeight() == Files.cell(grid, "a.png").getHeight());
        TextView count = act.findViewById(R.id.selectcount);
        // The count reads (2): a.png and b.png from the tapped day, without c.png from the next
        // day.
        assertEquals(act.getString(R.string.selected) + "(2)", count.getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("a.png", "b.png")), AlbumTest.names(HSApplication.getInstance().getmDataForOperation().getFileItems()));
        // The same label tapped again unpicks both, so the count drops back to (0).
        AlbumTest.dayLabel(grid, "2024/03/15").performClick();
        assertEquals(act.getString(R.string.selected) + "(0)", count.getText().toString());
    }

    /** The videos and music pages list the phone's video and song, which the media store keeps in their own tables. */
    @Test
    public void phoneVideosAndSongsAreListed() throws Exception {
        // Starts from empty media rows. The video and the song are added under their own content
        // URIs, each with a MIME type.
        PhoneData.clear();
        PhoneData.serve(MediaStore.AUTHORITY);
        File video = Files.write(new File(Environment.getExternalStorageDirectory(), "Movies/a.mp4"), "mp4");
        PhoneData.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID, 1,
                MediaStore.Video.Media.DATA, video.getPath(), MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        File song = Files.write(new File(Environment.getExternalStorageDirectory(), "Music/b.mp3"), "mp3");
        PhoneData.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID, 2,
                MediaStore.Audio.Media.DATA, song.getPath(), MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        // Index 2 opens the videos page and index 3 opens the music page; a new activity is built
        // for each.
        for (int index : new int[]{2, 3}) {
            Intent i = new Intent(AppFixture.app(), HSLocalFileActivity.class).putExtra("index", index).putExtra("currentItem", R.string.local);
            HSLocalFileActivity act = Robolectric.buildActivity(HSLocalFileActivity.class, i).setup().get();
            // The expected header is the page's total string formatted with 1, because each table
            // holds one row.
            String total = act.getString(index == 2 ? R.string.video_total : R.string.music_total, 1);
            TextView shown = act.findViewById(R.id.tvFileType);
            // On failure the message shows the header text actually displayed.
            assertTrue(shown.getText().toString(), AppFixture.waitFor(() -> total.contentEquals(shown.getText()), 5000));
            View page = act.findViewById(R.id.viewpager_content);
            // On failure the message lists every text on the page, which shows what was listed
            // instead.
            assertTrue(Files.texts(page).toString(), Files.findText(page, index == 2 ? "a.mp4" : "b.mp3") != null);
        }
    }

    /** The documents page lists the phone's documents by MIME type, a legacy spreadsheet (.xls) too. */
    @Test
    public void phoneDocumentsIncludeLegacySpreadsheet() throws Exception {
        PhoneData.clear();
        PhoneData.serve(MediaStore.AUTHORITY);
        File pdf = Files.write(new File(Environment.getExternalStorageDirectory(), "Documents/a.pdf"), "pdf");
        // Documents go into the generic external files table, each with its MIME type.
        PhoneData.add(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns._ID, 1,
                MediaStore.Files.FileColumns.DATA, pdf.getPath(), MediaStore.Files.FileColumns.MIME_TYPE, "application/pdf");
        File xls = Files.write(new File(Environment.getExternalStorageDirectory(), "Documents/b.xls"), "xls");
        PhoneData.add(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns._ID, 2,
                MediaStore.Files.FileColumns.DATA, xls.getPath(), MediaStore.Files.FileColumns.MIME_TYPE, "application/vnd.ms-excel");
        // Index 4 opens the documents page.
        Intent i = new Intent(AppFixture.app(), HSLocalFileActivity.class).putExtra("index", 4).putExtra("currentItem", R.string.local);
        HSLocalFileActivity act = Robolectric.buildActivity(HSLocalFileActivity.class, i).setup().get();
        // A total of 2 means both the PDF row and the application/vnd.ms-excel row were counted.
        String total = act.getString(R.string.doc_total, 2);
        TextView shown = act.findViewById(R.id.tvFileType);
        assertTrue(shown.getText().toString(), AppFixture.waitFor(() -> total.contentEquals(shown.getText()), 5000));
        View page = act.findViewById(R.id.viewpager_content);
        assertTrue(Files.texts(page).toString(), Files.findText(page, "b.xls") != null);
    }
}
