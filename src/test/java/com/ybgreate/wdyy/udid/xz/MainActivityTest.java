/*
 * Robolectric tests that start MainActivity and drive its two consent flows: the agreement overlay
 * that AgreementUtil.initView adds straight to the window manager, and the PrivacyDialog that
 * checkPrivacy shows. Each test starts the activity through launch(), finds the overlay through
 * the window manager's shadow, and clicks through click() so that posted work runs before the
 * asserts. Privacy consent is read back from the "share_data" file that SPUtil writes, and the
 * overlay's first-start flag from the default preferences. A second launch in the same test sees
 * the same stored values, so it shows whether a choice persists.
 */
package com.ybgreate.wdyy.udid.xz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotor.fire.utils.AgreementUtil;
import com.dravotor.fire.utils.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() drives the activity through create, start and resume, so both consent flows in
     * onCreate have run before the activity is returned.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The agreement overlay that initView adds to the activity's window manager, or null.
    private static LinearLayout overlay(Activity activity) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        for (View view : windowManager.getViews()) {
            // Exact class equality, not instanceof, so only a view whose class is LinearLayout
            // itself counts as the overlay.
            if (view.getClass() == LinearLayout.class) {
                return (LinearLayout) view;
            }
        }
        return null;
    }

    private static View overlayRow(Activity activity, int index) {
        // Child 3 of the overlay holds the rows that the tests click: row 0 sets the tick, row 2
        // opens the user agreement and row 3 opens the privacy policy.
        return ((ViewGroup) overlay(activity).getChildAt(3)).getChildAt(index);
    }

    private static SharedPreferences consent(Activity activity) {
        // Same file name and mode as SPUtil, which stores the app_privacy and app_version_code
        // keys.
        return activity.getSharedPreferences("share_data", Activity.MODE_PRIVATE);
    }

    private static void click(View view) {
        // performClick runs the listener at once; idling the main looper then flushes anything it
        // posted, such as a dismiss.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsOverlayAndPrivacyDialog() {
        MainActivity activity = launch();

        TextView title = (TextView) ((ViewGroup) overlay(activity).getChildAt(0)).getChildAt(0);
        assertEquals("用户协议和隐私政策", title.getText().toString());
        // The latest dialog is the PrivacyDialog, because the overlay is a window view and not a
        // Dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.privacy_tips),
                ((TextView) dialog.findViewById(R.id.tv_privacy_tips)).getText().toString());
    }

    @Test
    public void startButtonNeedsTheTickThenRemovesOverlayForGood() {
        MainActivity activity = launch();
        // Child 2 of the overlay is the start button.
        View startButton = overlay(activity).getChildAt(2);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Without the tick, a click only shows a toast; the overlay stays and no flag is written.
        click(startButton);
        assertEquals("请勾选我已阅读选项", ShadowToast.getTextOfLatestToast());
        assertNotNull(overlay(activity));
        assertFalse(preferences.contains("agreefrist"));

        click(overlayRow(activity, 0));
        click(startButton);
        assertNull(overlay(activity));
        assertTrue(preferences.getBoolean("agreefrist", false));

        // The stored flag makes a fresh launch skip the overlay.
        assertNull(overlay(launch()));
    }

    @Test
    public void enterStoresAgreementAndNextLaunchIsSilent() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();

        click(dialog.findViewById(R.id.btn_enter));
        assertFalse(dialog.isShowing());
        assertTrue(consent(activity).getBoolean("app_privacy", false));
        // The package's version code is 1 in this test setup.
        assertEquals(1L, consent(activity).getLong("app_version_code", 0L));
        assertFalse(activity.isFinishing());

        launch();
        // Stored consent with a matching version code shows no new dialog, so the latest dialog is
        // still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitStoresRefusalFinishesAndNextLaunchAsksAgain() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();

        click(dialog.findViewById(R.id.btn_exit));
        assertFalse(dialog.isShowing());
        assertFalse(consent(activity).getBoolean("app_privacy", true));
        assertEquals(1L, consent(activity).getLong("app_version_code", 0L));
        assertTrue(activity.isFinishing());

        // A stored refusal brings the dialog back even though the version code matches.
        launch();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changedVersionCodeAsksAgain() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_enter));

        // Changing the shadowed package info makes AppUtils.getAppVersionCode return 2, which no
        // longer matches the stored 1.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        launch();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        click(again.findViewById(R.id.btn_enter));
        assertEquals(2L, consent(activity).getLong("app_version_code", 0L));
    }

    @Test
    public void bothPrivacyLinksOpenThePolicyInAWebView() {
        MainActivity activity = launch();
        TextView tips = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);

        // The overlay's privacy row and the dialog's link both end in
        // GameHelper.openDialogWebView.
        click(overlayRow(activity, 3));
        assertPolicyShown();

        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The tips text carries exactly one ClickableSpan, and it spans the privacy_tips_key2
        // string.
        assertEquals(1, links.length);
        assertEquals(activity.getString(R.string.privacy_tips_key2),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Calling onClick directly skips touch handling, so the looper is idled by hand.
        links[0].onClick(tips);
        shadowOf(Looper.getMainLooper()).idle();
        assertPolicyShown();
    }

    private static void assertPolicyShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("《隐私政策》", shadowOf(dialog).getTitle().toString());
        WebView webView = (WebView) shadowOf(dialog).getView();
        assertEquals("https://privacy.example/permission/xz_privacy.html", shadowOf(webView).getLastLoadedUrl());
        // Dismissing here means a second call fails on isShowing if the later link showed no new
        // dialog.
        dialog.dismiss();
    }

    @Test
    public void userAgreementLinkShowsTheAgreement() {
        MainActivity activity = launch();

        // Row 2 goes through GameHelper.openUserAgreement, which shows text index 1.
        click(overlayRow(activity, 2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(AgreementUtil.Title[1], shadowOf(dialog).getTitle().toString());
        assertEquals(AgreementUtil.content[1], shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void agreementDialogClosesOnlyThroughOk() {
        MainActivity activity = launch();

        AgreementUtil.ShowDialog(activity, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AgreementUtil.Title[0], shadowOf(dialog).getTitle().toString());
        assertEquals(AgreementUtil.content[0], shadowOf(dialog).getMessage().toString());
        // Back does not close the dialog, so it is not cancelable.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("确定", ok.getText().toString());
        // The positive button is the way the dialog closes.
        click(ok);
        assertFalse(dialog.isShowing());
    }
}
