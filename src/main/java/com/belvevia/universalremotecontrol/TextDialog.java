/*
 * Asks for free text in a dialog with the soft keyboard shown, and hands the text back through the
 * static MainActivity.dialogResult when the keyboard's send action fires. onCreate fetches the
 * InputMethodManager, which the focus listener, onEditorAction and onDismiss all use. Sending
 * stores the text and dismisses the dialog, and the opener's dismiss listener then reads the
 * stored value.
 */
package com.belvevia.universalremotecontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class TextDialog extends DialogFragment implements TextView.OnEditorActionListener {

    private EditText editText;
    private InputMethodManager imm;

    public TextDialog() {
    }

    public static TextDialog newInstance() {
        TextDialog fragment = new TextDialog();

        // The bundle stays empty; the dialog takes no parameters.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(false);
        setShowsDialog(true);
        setCancelable(true);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text, container, false);

        editText = (EditText) view.findViewById(R.id.editText10);
        editText.setOnEditorActionListener(this);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Tablets and portrait phones keep the keyboard visible through the window
                    // mode; landscape phones force it on instead.
                    if (CompatUtil.isTablet(getActivity()) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    } else {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }
        });
        // Requesting focus here fires the listener above, which brings up the keyboard as the
        // dialog opens.
        editText.requestFocus();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard using the window token of the dialog's own view.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the send action is handled; returning false for any other action leaves the
        // editor's default behaviour in place.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            MainActivity.dialogResult = editText.getText().toString();
            editText.setText("");
            handled = true;
            // The keyboard may have been forced on, so toggling here takes it down before the
            // dialog closes.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            dismiss();
        }
        return handled;
    }

}
