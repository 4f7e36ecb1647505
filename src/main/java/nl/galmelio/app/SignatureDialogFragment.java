/*
 * Shows a signature pad inside an AlertDialog and reports to a Cordova CallbackContext. setParams
 * stores the texts and the callback, onCreateDialog builds the dialog from them, and each button
 * press answers the callback. setParams has to run before the dialog is created, because
 * onCreateDialog reads those fields. closeDialog lets the caller dismiss the dialog from outside.
 */
package nl.galmelio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import at.torvivan.fahrerapp.R;

import java.io.ByteArrayOutputStream;

import org.apache.cordova.CallbackContext;

/**
 * Dialog in which the driver signs with a finger. The positive button answers the callback with
 * the signature as a Base64 PNG, the negative button answers an error.
 */
public class SignatureDialogFragment extends DialogFragment {

    private String hint;
    private String title;
    private String positiveLabel;
    private String negativeLabel;
    /**
     * The positive button answers this with success and the Base64 image, and the negative button
     * answers it with an error.
     */
    private CallbackContext callbackContext;

    /**
     * Set in onCreateDialog and read inside the positive click handler, so the image comes from
     * the pad in this dialog's own view.
     */
    private SignatureView signatureView;

    public void setParams(String hint, String title, String positiveLabel, String negativeLabel, CallbackContext callbackContext) {
        this.hint = hint;
        this.title = title;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.callbackContext = callbackContext;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with no parent, because setView below hands it to the dialog, which
        // supplies its container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.signature_dialog, null);
        signatureView = (SignatureView) view.findViewById(R.id.signature_pad);
        ((TextView) view.findViewById(R.id.signature_hint)).setText(hint);

        // An empty positive label would hide the button, so the platform's OK stands in for it.
        String positive = TextUtils.isEmpty(positiveLabel) ? getString(android.R.string.ok) : positiveLabel;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // When title is null the dialog is built without a title.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackContext.success(toBase64Png(signatureView.getSignature()));
            }
        });
        // Unlike the positive label, negativeLabel gets no fallback, so this button depends on the
        // label exactly as passed in.
        builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackContext.error("cancelled");
            }
        });
        return builder.create();
    }

    public void closeDialog() {
        // Uses dismissAllowingStateLoss so closing still works after the activity has saved its
        // state, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    private static String toBase64Png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. NO_WRAP keeps the Base64
        // text on one line with no newline characters.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
