/*
 * Checks the share fragment of the settings screen for user 2. It shows the invite code, class id
 * and certification status, then draws the invitation URL as a QR code. The test decodes that
 * image back with ZXing and compares it with the expected URL.
 */
package com.lordator.happyzebra.activity.settings;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lordator.base.Await;
import com.lordator.happyzebra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserShareTest extends SettingsTestBase {

	@Test
	public void theInvitationUrlIsShownAsAQrCodeThatDecodesBack() throws Exception {
		login("2");
		View v = open(R.id.user_share, UserShareFragment.class).getView();
		assertEquals("2 T-1001 未认证", text(v, R.id.invite_code) + " " + text(v, R.id.class_id) + " " + text(v, R.id.tv_certification));
		ImageView qr = v.findViewById(R.id.user_qrcode);
		// The QR image is set asynchronously, so the test waits for the drawable before reading
		// pixels.
		Await.until(() -> qr.getDrawable() != null);

		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// ARGB pixels from getPixels feed RGBLuminanceSource, and HybridBinarizer turns them into
		// black and white for QRCodeReader, which throws if it finds no code.
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		assertEquals("http://api.musicschool.example/share.php?invite=2", url);
	}
}
