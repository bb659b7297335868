package krone.at.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class ToolManager {

    /**
     * The HTML as styled text, in legacy mode where the API has modes.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Shows a dialog with title and message whose OK and Cancel buttons call the given listeners.
     */
    public static AlertDialog customDialogWithListener(Context ctx, String title, String msg,
                                                       DialogInterface.OnClickListener positive,
                                                       DialogInterface.OnClickListener negative) {
        return new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, positive)
                .setNegativeButton(android.R.string.cancel, negative)
                .show();
    }
}
