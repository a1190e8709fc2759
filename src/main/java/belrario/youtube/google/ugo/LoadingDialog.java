/*
 * Each start builds and shows a new dialog from the loading_dialog layout and keeps it in the
 * field that dismiss closes.
 */
package belrario.youtube.google.ugo;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A progress dialog that the user can't cancel, shown while ViewsFragment searches.
 */
class LoadingDialog {

    private final Activity activity;
    private AlertDialog dialog;

    LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    void startLoadingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.loading_dialog, null));
        builder.setCancelable(false);
        // Replaces any earlier dialog, which dismiss can then no longer reach, so each start needs
        // the previous dialog dismissed first.
        dialog = builder.create();
        dialog.show();
    }

    void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
