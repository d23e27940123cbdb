/*
 * Checks device sharing end to end: the share screen's QR image is decoded with ZXing, the device
 * is removed as if on another phone, and the text goes to the scanner's handleResult, which must
 * open INNetScanActivity with the device's serial, MAC and relay kind. The NATIVE graphics mode
 * makes the drawn bitmap hold real pixels, which decoding needs. A second test feeds JSON for a
 * W100 model and expects no next screen and a dialog that echoes the text.
 */
package com.selnelia.histor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selnelia.histor.R;
import com.selnelia.histor.login.INCaptureActivity;
import com.selnelia.histor.login.INNetScanActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.intelbean.QrcodeBean;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.ui.activities.h100.HSH100QrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The device's QR code for sharing, as another phone's scanner reads it (the camera's decoding done here); a code of another kind. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceQrCodeTest {

    /**
     * Copies the ARGB pixels row by row (stride w) into one array; HybridBinarizer turns their
     * luminance into black and white, and MultiFormatReader tries each supported barcode format,
     * throwing if none decodes. A 200 by 200 bitmap gives a 40000-entry array.
     */
    static String decode(Bitmap code) throws Exception {
        int w = code.getWidth();
        int h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void sharedQrCodeAddsTheDeviceOnAnotherPhone() throws Exception {
        AppFixture.app();
        HSDeviceBean device = new HSDeviceBean();
        device.setSn("H1000007");
        device.setMac("AA:BB:CC:00:00:07");
        device.setModel(HSDeviceBean.KEY);
        device.setDeviceName("Living room");
        device.setRct("o");
        // The device is stored and made current so the share screen draws the code for this
        // serial.
        HSDeviceInfo.replaceDevice(device);
        HSDeviceInfo.CURRENT_SN = device.getSn();

        HSH100QrCodeActivity share = Robolectric.buildActivity(HSH100QrCodeActivity.class).setup().get();
        // The image view's drawable is cast to BitmapDrawable; decoding its bitmap gives the text
        // another phone's camera would read.
        String text = decode(((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());

        // the other phone does not know the device yet
        HSDeviceInfo.deleteDevice(device.getSn());
        // Clearing the current serial as well leaves the scanner with no known device, as on a
        // phone that never added one.
        HSDeviceInfo.CURRENT_SN = "";
        INCaptureActivity scanner = Robolectric.buildActivity(INCaptureActivity.class).setup().get();
        // handleResult is called directly with the decoded text, in place of the camera.
        scanner.handleResult(text);

        // nextStarted waits up to five seconds for the scanner to start another activity and
        // returns null if it starts none, which the message reports along with the scanned text.
        Intent next = AppFixture.nextStarted(scanner, 5000);
        assertNotNull("the scanner accepted the code " + text, next);
        assertEquals(INNetScanActivity.class.getName(), next.getComponent().getClassName());
        // The QRCODE extra carries the parsed code as a serializable QrcodeBean; its serial and
        // MAC must equal those set on the bean above.
        QrcodeBean read = (QrcodeBean) next.getSerializableExtra("QRCODE");
        assertEquals("H1000007", read.getSn());
        assertEquals("AA:BB:CC:00:00:07", read.getMac());
        assertTrue("the relay kind goes along", read.supportZenvivio());
    }

    @Test
    public void codeThatIsNoDeviceIsShownAsInvalid() throws Exception {
        System.setProperty("histor.cloud.url", "http://127.0.0.1:9/"); // the error log it reports goes nowhere
        AppFixture.app();
        HSDeviceInfo.CURRENT_SN = "";
        INCaptureActivity scanner = Robolectric.buildActivity(INCaptureActivity.class).setup().get();
        // Well-formed JSON with a serial, a MAC and a W100 model, where the shared code above was
        // drawn for the KEY model.
        String other = "{\"sn\":\"W1000001\",\"mac\":\"AA:BB:CC:00:00:08\",\"model\":\"W100\"}";
        scanner.handleResult(other);
        // Idling lets the posted dialog show before its message is read.
        ShadowLooper.idleMainLooper();
        assertNull("nothing opens", shadowOf(scanner).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
        // The dialog's message is the raw scanned text, unchanged.
        assertEquals(other, message.getText().toString());
        System.clearProperty("histor.cloud.url");
    }
}
