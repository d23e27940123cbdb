/*
 * Exercises HSFeedbackActivity's form. Problem types are picked by clicking rows of a laid-out
 * RecyclerView, content goes into the EditText, and submit presses the title bar's right text.
 * setUp clears the static FeedbackPictureManager list before building the page, because a new page
 * counts the pictures already in that list. The tests cover the order of validation toasts, a send
 * to an unreachable cloud URL, the picture counter and the 240-character cap on content.
 */
package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.feedback.FeedbackPictureManager;
import com.selnelia.histor.feedback.HSFeedbackActivity;
import com.selnelia.histor.feedback.bean.FeedbackPictureBean;
import com.selnelia.histor.support.AppFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The feedback form checks its fields, counts its pictures and sends; a closed server shows the failure. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private HSFeedbackActivity page;

    @Before
    public void setUp() {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/");
        AppFixture.app();
        // The list is static and outlives activities, so pictures from an earlier test would
        // otherwise be counted.
        FeedbackPictureManager.getFeedList().clear();
        page = Robolectric.buildActivity(HSFeedbackActivity.class).setup().get();
    }

    private void chooseType(int position) {
        // No view holder exists until the RecyclerView is measured and laid out, so
        // findViewHolderForAdapterPosition would return null.
        RecyclerView types = page.findViewById(R.id.rvProblemList);
        types.measure(0, 0);
        types.layout(0, 0, 1080, 600);
        types.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void submit() {
        page.findViewById(R.id.base_act_right_txt).performClick();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void sendingFeedbackToAClosedServerShowsTheNetworkFailure() throws Exception {
        // Type 0 also demands a contact, so type 1 lets the send go out with only type and
        // content.
        chooseType(1);
        ((EditText) page.findViewById(R.id.etFeedBackContent)).setText("The photo list does not refresh");
        submit();
        // The network attempt ends in the network_anomaly toast; the test polls for it for up to
        // 20 s.
        assertTrue("the failure is shown", AppFixture.waitFor(
                () -> page.getString(R.string.network_anomaly).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("the form is kept to send again", "The photo list does not refresh", text(R.id.etFeedBackContent));
    }

    @Test
    public void submitNamesTheFirstMissingField() {
        // Validation stops at the first missing field: type, then empty content, then content that
        // is too short. "Slow" has 4 characters and is rejected as too short.
        submit();
        assertEquals(page.getString(R.string.problem_type_illegal), ShadowToast.getTextOfLatestToast());
        chooseType(1);
        submit();
        assertEquals(page.getString(R.string.feedback_content_zero_illegal), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.etFeedBackContent)).setText("Slow");
        submit();
        assertEquals(page.getString(R.string.feedback_content_less_illegal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFunctionalFaultNeedsAContact() {
        // Valid type 0 content is still refused until a contact is given.
        chooseType(0);
        ((EditText) page.findViewById(R.id.etFeedBackContent)).setText("Upload stops at 99 percent");
        submit();
        assertEquals(page.getString(R.string.input_contact_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picturesChosenElsewhereAreCountedAndCanBeRemoved() throws Exception {
        assertEquals("(0/4)", text(R.id.tv_picture_count));
        // Two temp files go into the shared list before a second page is built; the page from
        // setUp was created with 0 of 4.
        for (int i = 0; i < 2; i++) {
            File picture = Files.createTempFile("shot", ".png").toFile();
            FeedbackPictureBean bean = new FeedbackPictureBean();
            bean.setPath(picture.getPath());
            FeedbackPictureManager.getFeedList().add(bean);
        }
        ActivityController<HSFeedbackActivity> controller = Robolectric.buildActivity(HSFeedbackActivity.class).setup();
        page = controller.get();
        assertEquals("(2/4)", text(R.id.tv_picture_count));
        RecyclerView pictures = page.findViewById(R.id.rv_picture);
        pictures.measure(0, 0);
        pictures.layout(0, 0, 1080, 600);
        // The row's delete icon updates both the counter and the shared list.
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_feedback_delete).performClick();
        assertEquals("(1/4)", text(R.id.tv_picture_count));
        assertEquals(1, FeedbackPictureManager.getFeedList().size());
    }

    @Test
    public void contentPastTheLimitIsCutTo240() {
        EditText content = page.findViewById(R.id.etFeedBackContent);
        StringBuilder text = new StringBuilder();
        // 300 characters are typed at once and the field keeps 240 of them.
        for (int i = 0; i < 300; i++) text.append('a');
        content.setText(text);
        assertEquals(240, content.getText().length());
        content.setText(text.substring(0, 200));
        content.setSelection(100);
        // 200 characters plus 60 inserted would make 260, which is 20 over the limit. Only the
        // inserted text is cut, to 40 characters, giving 100 + 40 + 100 = 240.
        content.getText().insert(100, text.substring(0, 60).replace('a', 'b'));
        assertEquals("a paste in the middle loses its tail, not the text after it",
                text.substring(0, 100) + text.substring(0, 40).replace('a', 'b') + text.substring(0, 100),
                content.getText().toString());
        // The counter shows the cut length against the 240 limit.
        assertEquals("240/240", text(R.id.tvMaxNum));
    }
}
