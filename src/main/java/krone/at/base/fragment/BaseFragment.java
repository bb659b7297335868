/*
 * Gives fragments shared helpers: a non-cancelable spinner dialog that startProgress opens and
 * stopProgress closes, swapping of child fragments inside this fragment's own child fragment
 * manager, and a runtime-permission check that either reports the permission as held or starts a
 * request, first showing an explanation dialog when Android says one is due. The progress helpers
 * share one dialog reference, so each start should be paired with a stop.
 */
package krone.at.base.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import krone.at.base.util.ToolManager;

public class BaseFragment extends Fragment {
    private static final String TAG = "### " + BaseFragment.class.getName();

    /**
     * Holds only the dialog from the most recent startProgress call; stopProgress can dismiss
     * nothing older.
     */
    private ProgressDialog progress;
    /**
     * Set only on API 23+ when the permission is missing: true when Android reports that a
     * rationale should be shown.
     */
    public boolean perm_before;


    public void startProgress(String title, String message) {
        // getContext() is only non-null while the fragment is attached, so call this after
        // onAttach.
        progress = new ProgressDialog(getContext());
        progress.setTitle(title);
        progress.setMessage(message);
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        // Indeterminate mode shows a spinner with no percentage to update.
        progress.setIndeterminate(true);
        progress.show();
    }

    public void startProgress() {
        progress = new ProgressDialog(getContext());
        progress.setTitle(getResources().getString(krone.at.base.R.string.base_progress_title));
        progress.setMessage(getResources().getString(krone.at.base.R.string.base_progress_message));
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.setIndeterminate(true);
        progress.show();

        Log.d(TAG, "PROGRESS: SHOW");
    }

    public void stopProgress() {
        // Returns quietly when no dialog was ever started; the reference is kept after dismiss.
        if (progress == null) {
            return;
        }
        progress.dismiss();
        Log.d(TAG, "PROGRESS: DISMISS");
    }

    /**
     * Replaces the Child Fragment in the given container, allowing state loss
     *
     * @param fragment Fragment to put inside
     * @param layoutID Container LayoutID
     */
    public void replaceChildFragment(Fragment fragment, int layoutID) {
        // Allowing state loss lets this run after onSaveInstanceState without throwing, but the
        // swap may be lost if the state is restored; the simple class name tag allows
        // findFragmentByTag lookups.
        getChildFragmentManager().beginTransaction()
                .replace(layoutID, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Replaces the Child Fragment in R.id.content_frame
     *
     * @param fragment Fragment to put inside
     */
    public void replaceChildFragment(Fragment fragment) {
        // Plain commit throws IllegalStateException if called after the fragment manager has saved
        // its state.
        getChildFragmentManager().beginTransaction()
                .replace(krone.at.base.R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * Returns true below API 23 or when already granted; false means a request or rationale dialog
     * was started and the answer arrives later under request code ID.
     */
    public boolean askPermission(final String manifestPermission, String title, String msg, final int ID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), manifestPermission) != PackageManager.PERMISSION_GRANTED) {
                // True when the user denied the permission before without blocking further
                // prompts.
                perm_before = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), manifestPermission);
                if (perm_before) {
                    DialogInterface.OnClickListener onPositiveClicked = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The system request starts only once the user accepts the
                            // explanation.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{manifestPermission}, ID);
                        }
                    };
                    // Declining leaves the permission unrequested; the caller has already received
                    // false.
                    DialogInterface.OnClickListener onNegativeClicked = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // do nothing
                        }
                    };
                    ToolManager.customDialogWithListener(getActivity(), title, msg, onPositiveClicked, onNegativeClicked);
                } else {
                    // No rationale is due, so the system prompt is shown directly.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{manifestPermission}, ID);
                }

                return false;
            } else {
                return true;
            }
        }
        return true;
    }


}
