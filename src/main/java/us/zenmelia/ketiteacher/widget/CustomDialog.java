/*
 * Wraps an Android Dialog built from an inflated layout that holds a message and two text buttons,
 * each text set from HTML. The constructor builds the whole dialog right away, so the setters and
 * listener registrations may be called in any order before show(). Button clicks come back through
 * onClick, which forwards them to whichever listener was registered.
 */
package us.zenmelia.ketiteacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import us.zenmelia.ketiteacher.R;

public class CustomDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    /**
     * Public so callers can reach the button views directly; onClick also matches clicks against
     * these exact instances.
     */
    public TextView cancelBtn;
    public TextView positiveBtn;
    private TextView message;

    public CustomDialog(Context context) {
        this.context = context;
        setContentView();
    }

    /**
     * Runs from the constructor, so every view field is non-null before any setter dereferences
     * it.
     */
    private void setContentView() {
        dialog = new Dialog(context, R.style.myDialogTheme);
        View view = View.inflate(context, R.layout.custome_dialog, null);
        cancelBtn = (TextView) view.findViewById(R.id.customdialog_negitave);
        positiveBtn = (TextView) view.findViewById(R.id.customdialog_positive);
        message = (TextView) view.findViewById(R.id.customdialog_message);
        dialog.setContentView(view);
        cancelBtn.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);
    }

    public void setMessage(String text) {
        // The text is parsed as HTML, so markup such as <b> renders as styling rather than literal
        // characters.
        message.setText(Html.fromHtml(text));
    }

    public void setPositiveText(String text) {
        positiveBtn.setText(Html.fromHtml(text));
    }

    public void setCancelText(String text) {
        cancelBtn.setText(Html.fromHtml(text));
    }

    public void show() {
        dialog.show();
    }

    private CancelBtnListener cancelBtnListener;

    public void setCancelBtnListener(CancelBtnListener cancelBtnListener) {
        this.cancelBtnListener = cancelBtnListener;
    }

    private PositiveListener positiveBtnListener;

    public void setPositiveListener(PositiveListener positiveBtnListener) {
        this.positiveBtnListener = positiveBtnListener;
    }

    @Override
    public void onClick(View v) {

        // Dismissal sits inside the null check, so a click on a button with no listener leaves the
        // dialog open.
        if (v == cancelBtn) {
            if (cancelBtnListener != null) {
                cancelBtnListener.onCancelBtnClick();
                dialog.dismiss();
            }
        }
        if (v == positiveBtn) {
            if (positiveBtnListener != null) {
                positiveBtnListener.onPositiveBtnClick();
                dialog.dismiss();
            }
        }
    }

    public interface PositiveListener {
        void onPositiveBtnClick();
    }

    public interface CancelBtnListener {
        void onCancelBtnClick();
    }
}
