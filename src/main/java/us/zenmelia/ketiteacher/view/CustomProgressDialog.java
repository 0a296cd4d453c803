/*
 * Builds the dialog with its own style and layout, sets the message through createDialog, and runs
 * the frame animation only between onStart and onStop.
 */
package us.zenmelia.ketiteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import us.zenmelia.ketiteacher.R;

/**
 * A waiting dialog: a frame-animated spinner (anim progress_round) above a message.
 */
public class CustomProgressDialog extends Dialog {

    private ImageView loadingPb;

    /**
     * Private, so every instance comes from createDialog, which sets the message.
     */
    private CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.define_progress_dialog);
        loadingPb = (ImageView) findViewById(R.id.loading_pb);
        // Setting the animation resource makes the view's drawable the AnimationDrawable that
        // onStart and onStop cast and control.
        loadingPb.setImageResource(R.anim.progress_round);
    }

    public static CustomProgressDialog createDialog(Context context, String message) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        ((TextView) dialog.findViewById(R.id.loading_msg)).setText(message);
        return dialog;
    }

    @Override
    protected void onStart() {
        // onStart runs when the dialog is shown, so the spinner only animates while it is on
        // screen.
        super.onStart();
        ((AnimationDrawable) loadingPb.getDrawable()).start();
    }

    @Override
    protected void onStop() {
        ((AnimationDrawable) loadingPb.getDrawable()).stop();
        super.onStop();
    }
}
