/*
 * Robolectric tests for camera permission, the barcode and QR scanner activity, and the deep links
 * and web links that open it. A MainActivity is started, camera permission is granted or denied,
 * and the started ScannerActivity is built from the recorded intent with openScanner. Codes are
 * then fed to it with showToCamera as if the camera had read them. Results are handed back to
 * MainActivity by hand with receiveResult, and the test checks what the web screen loads. Book
 * lookups go to the API set up by the rule, so tests wait for the cover strip to change.
 */
package kr.co.belrolor.bookmonster;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import kr.co.belrolor.bookmonster.barcode.ScannerActivity;
import kr.co.belrolor.bookmonster.model.SchemeData;
import kr.co.belrolor.bookmonster.ui.BarcodeInputFragment;
import kr.co.belrolor.bookmonster.widget.ImageViewCoverBook;

import static kr.co.belrolor.bookmonster.TestSupport.BOOK1;
import static kr.co.belrolor.bookmonster.TestSupport.BOOK2;
import static kr.co.belrolor.bookmonster.TestSupport.grantCamera;
import static kr.co.belrolor.bookmonster.TestSupport.idle;
import static kr.co.belrolor.bookmonster.TestSupport.openScanner;
import static kr.co.belrolor.bookmonster.TestSupport.press;
import static kr.co.belrolor.bookmonster.TestSupport.showToCamera;
import static kr.co.belrolor.bookmonster.TestSupport.startMain;
import static kr.co.belrolor.bookmonster.TestSupport.waitFor;
import static kr.co.belrolor.bookmonster.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera permission, the barcode and QR scanners, and the links that open them. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * JUnit needs the rule field to be public; the API answers the book lookups and deletions.
     */
    @Rule
    public TestSupport.Api api = new TestSupport.Api();

    /** The barcode scanner, opened from the web screen's scan button with the camera allowed. */
    private static ActivityController<ScannerActivity> barcodeScanner(MainActivity activity) {
        // Permission is granted before the click, so the scan button starts the scanner directly
        // without a permission request.
        grantCamera();
        activity.findViewById(R.id.main_ibt_barcode).performClick();
        return openScanner(activity, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The strip holds one cover view per looked-up book, with the newest at index 0.
     */
    private static LinearLayout strip(ScannerActivity scanner) {
        return scanner.findViewById(R.id.activityScanner_LinearLayout_imageViewContainer);
    }

    private static ImageViewCoverBook cover(ScannerActivity scanner, int index) {
        return (ImageViewCoverBook) strip(scanner).getChildAt(index);
    }

    @Test
    public void cameraPermissionIsAskedOrLedToSettingsThenTheScannerOpens() {
        MainActivity activity = startMain();
        // Without camera permission the QR call only requests CAMERA. Clearing started activities
        // leaves the later queue holding just the scanner intent.
        activity.setQRcordeCall();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();

        grantCamera();
        // The request code 11 is passed in here as the result for the permission request.
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(500);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The scanner is started for a result with code 1200, and IS_QR marks the QR mode.
        assertEquals(1200, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("IS_QR", false));
        assertEquals("Barcode Call", ShadowLog.getLogsForTag("Answers").get(0).msg);

        // When permission is denied and a rationale should be shown, the app offers the system
        // settings instead of asking again.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.setQRcordeCall();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_permissions_to_setting_camera), shadowOf(alert).getMessage());
        press(alert, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own details page through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void scannedBooksAreLookedUpAndASecondScanMovesTheCoverToTheFront() throws Exception {
        ActivityController<ScannerActivity> controller = barcodeScanner(startMain());
        ScannerActivity scanner = controller.get();
        // Each new code is looked up and its cover is inserted at the front, so BOOK2 ends up at
        // index 0 and BOOK1 at index 1.
        showToCamera(scanner, BOOK1, BarcodeFormat.EAN_13);
        waitFor(() -> strip(scanner).getChildCount() == 1);
        assertEquals("The Little Prince", cover(scanner, 0).mBarcodeResult.Item.Title);
        showToCamera(scanner, BOOK2, BarcodeFormat.EAN_13);
        waitFor(() -> strip(scanner).getChildCount() == 2);
        assertEquals(BOOK2, cover(scanner, 0).mBarcode);
        String firstPkId = cover(scanner, 1).mBarcodeResult.PkId;

        // Scanning BOOK1 again adds no child and moves the existing cover to index 0, keeping the
        // first lookup's PkId.
        showToCamera(scanner, BOOK1, BarcodeFormat.EAN_13);
        assertEquals(2, strip(scanner).getChildCount());
        assertEquals(firstPkId, cover(scanner, 0).mBarcodeResult.PkId);

        // leaving within two seconds of a scan: the camera stays closed until the scanner resumes
        Object view = scanner.findViewById(R.id.activityScanner_zxingScannerView);
        controller.pause();
        idle(2000);
        // The camera is still closed after two seconds of idling while paused, and only resume
        // opens it again.
        assertNull(ReflectionHelpers.getField(view, "mCamera"));
        controller.resume();
        assertNotNull(ReflectionHelpers.getField(view, "mCamera"));
    }

    @Test
    public void unknownCodeShowsTheServersMessageAndCloseDeletesTheLookup() throws Exception {
        ScannerActivity scanner = barcodeScanner(startMain()).get();
        // A code the server cannot match shows the server's message as a toast and adds no cover.
        showToCamera(scanner, "9791234567896", BarcodeFormat.EAN_13);
        waitFor(() -> "No book can be bought back for 9791234567896.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, strip(scanner).getChildCount());

        showToCamera(scanner, BOOK1, BarcodeFormat.EAN_13);
        waitFor(() -> strip(scanner).getChildCount() == 1);
        // The close button removes the cover only after the lookup is deleted on the server, so
        // the test waits for the strip to empty.
        cover(scanner, 0).findViewById(R.id.templeteBookcover_close).performClick();
        waitFor(() -> strip(scanner).getChildCount() == 0);
    }

    @Test
    public void typedIsbnIsLookedUpAndAnEmptyOneRefused() throws Exception {
        ScannerActivity scanner = barcodeScanner(startMain()).get();
        scanner.findViewById(R.id.activityScanner_Button_userInput).performClick();
        idle(500);
        assertNotNull(scanner.findFragmentByTag(BarcodeInputFragment.TAG));
        // An empty ISBN is refused with a toast, and the input fragment stays open for another
        // try.
        scanner.findViewById(R.id.barcode_bt_result).performClick();
        assertEquals("Enter ISBN", ShadowToast.getTextOfLatestToast());
        assertNotNull(scanner.findFragmentByTag(BarcodeInputFragment.TAG));

        ((EditText) scanner.findViewById(R.id.barcode_edit_barcode)).setText(BOOK2);
        scanner.findViewById(R.id.barcode_bt_result).performClick();
        waitFor(() -> strip(scanner).getChildCount() == 1);
        assertEquals("Crime and Punishment", cover(scanner, 0).mBarcodeResult.Item.Title);
    }

    @Test
    public void finishingTheScanOpensTheSellBackCartAndBackJustCloses() {
        MainActivity activity = startMain();
        ScannerActivity scanner = barcodeScanner(activity).get();
        // Back finishes the scanner with RESULT_CANCELED, so MainActivity has no result to act on.
        scanner.findViewById(R.id.activityScanner_imagebutton_back).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

        scanner = barcodeScanner(activity).get();
        scanner.findViewById(R.id.activityScanner_bt_barcodeResult).performClick();
        assertTrue(scanner.isFinishing());
        // Robolectric does not route activity results, so the scanner's result is handed to
        // MainActivity here by hand.
        shadowOf(activity).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().startsWith("http://www.shop.example/buyback/wcart.aspx?"));
    }

    @Test
    public void qrCodeAddressOpensInTheWebScreenAndOtherTextAlerts() throws Exception {
        MainActivity activity = startMain();
        grantCamera();
        for (String text : new String[]{"http://www.bookmonster.com/event/winter.aspx", "TABLE 12"}) {
            activity.setQRcordeCall();
            ScannerActivity scanner = openScanner(activity, shadowOf(activity).getNextStartedActivity()).get();
            // A QR decode finishes the scanner at once and returns the text. An address is loaded
            // in the web screen with a query appended, and other text raises the no-barcode alert.
            showToCamera(scanner, text, BarcodeFormat.QR_CODE);
            assertTrue(scanner.isFinishing());
            shadowOf(activity).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        }
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().startsWith("http://www.bookmonster.com/event/winter.aspx?"));
        assertEquals(activity.getString(R.string.msg_no_barcode), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void deepLinksAndHookingLinksOpenTheScanners() {
        grantCamera();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("aladinbookmonster://open?view=qrcode")));
        MainActivity activity = TestSupport.startMain(controller);
        idle(500);
        // getBooleanExtra defaults to false here, so this passes only if IS_QR was set to true.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("IS_QR", false));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("aladinbookmonster://open?view=barcode")));
        // The default is true here, so this passes only if IS_QR was explicitly set to false.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("IS_QR", true));

        // the url parameter is an encoded address with its own query, which stays whole
        Uri link = Uri.parse("aladinbookmonster://open?view=qrcode&url=http%3A%2F%2Fwww.bookmonster.com%2Fa.aspx%3Fb%3D1%26view%3Dbarcode");
        assertEquals("http://www.bookmonster.com/a.aspx?b=1&view=barcode", new SchemeData(link).url);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, link));
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("IS_QR", false));

        android.webkit.WebView web = web(activity);
        // Both hooking links are intercepted: type=barcode opens the barcode scanner and type=qr
        // opens the QR scanner.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.bookmonster.com/app/hooking.aspx?type=barcode"));
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("IS_QR", true));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.bookmonster.com/app/hooking.aspx?type=qr"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("IS_QR", false));
    }
}
