/*
 * Drives BaseFragment's helpers through a bare subclass hosted in a resumed FragmentActivity, and
 * reads the results from Robolectric's dialog and activity shadows. JUnit makes a new instance per
 * test, so each test gets a fresh activity and fragment, added by the initializer before the test
 * runs. The tests cover the blocking progress dialog, placing child fragments into the default or
 * a named container, and asking for a permission with and without a rationale dialog.
 */
package krone.at.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    /**
     * Id of the second container in Screen's view, the explicit target given to
     * replaceChildFragment.
     */
    private static final int OTHER_FRAME = 0x7f0f0001;

    /** An app fragment whose view holds R.id.content_frame and one other container. */
    public static class Screen extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout content = new FrameLayout(inflater.getContext());
            content.setId(krone.at.base.R.id.content_frame);
            FrameLayout other = new FrameLayout(inflater.getContext());
            other.setId(OTHER_FRAME);
            // The second container sits inside content_frame, so both ids are found in the
            // fragment's view.
            content.addView(other);
            return content;
        }
    }

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final Screen screen = new Screen();

    {
        // commitNow adds the fragment at once, so its view and child fragment manager exist before
        // any test. It relies on the field initializers above having run first.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
    }

    @Test
    public void progressShowsBlockingDialogAndStops() {
        // Stopping when no dialog is shown must not fail and must not show one.
        screen.stopProgress();
        assertNull(ShadowDialog.getLatestDialog());
        screen.startProgress();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(krone.at.base.R.string.base_progress_title), shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // A second start with a title and message gives a new latest dialog, which the next stop
        // is expected to close.
        screen.startProgress("Laden", "Artikel");
        dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Laden", shadowOf(dialog).getTitle());
        assertEquals("Artikel", shadowOf(dialog).getMessage());
        screen.stopProgress();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void childFragmentsGoIntoTheirContainers() {
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        // With no container id the child goes into content_frame; with an id it goes into that
        // container.
        screen.replaceChildFragment(first);
        screen.replaceChildFragment(second, OTHER_FRAME);
        // The replacements may still be pending, so they are run before the lookups.
        screen.getChildFragmentManager().executePendingTransactions();
        assertSame(first, screen.getChildFragmentManager().findFragmentById(krone.at.base.R.id.content_frame));
        assertSame(second, screen.getChildFragmentManager().findFragmentById(OTHER_FRAME));
    }

    @Test
    public void askPermissionRequestsOrExplainsFirst() {
        assertFalse(screen.askPermission(Manifest.permission.CAMERA, "Kamera", "Für Fotos", 6));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Once a rationale is due, the request with code 7 is held back: the last request stays at
        // 6, and a dialog with the given title is shown instead.
        assertFalse(screen.askPermission(Manifest.permission.CAMERA, "Kamera", "Für Fotos", 7));
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kamera", shadowOf(rationale).getTitle());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button click posted, and the request with code 7 follows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // Returns true only once the permission is granted; the earlier calls returned false
        // whether they asked or explained.
        assertTrue(screen.askPermission(Manifest.permission.CAMERA, "Kamera", "Für Fotos", 7));
    }
}
