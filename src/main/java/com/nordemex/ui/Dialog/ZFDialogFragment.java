package com.nordemex.ui.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows a ZFDialogFragmentModel's layout as a dialog placed by gravity.
 */
public class ZFDialogFragment extends DialogFragment {

    /**
     * Where the window sits; a bottom dialog spans the screen width.
     */
    public int gravity = Gravity.BOTTOM;
    private boolean canceledOnTouchOutside = true;
    private ZFDialogFragmentModel model;

    /**
     * Used only when the framework re-creates the fragment; without a model it closes itself.
     */
    public ZFDialogFragment() {
    }

    public ZFDialogFragment(ZFDialogFragmentModel model) {
        this.model = model;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    public void show(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (model == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The activity's inflater keeps the app theme and the support widgets of the layout.
        View rootView = getActivity().getLayoutInflater().inflate(model.getLayoutID(), null);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        model.layoutSubviews(dialog, rootView);

        Window window = dialog.getWindow();
        window.setGravity(gravity);
        if (gravity == Gravity.BOTTOM) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (model.isAutoShowKeyboard()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }
}
