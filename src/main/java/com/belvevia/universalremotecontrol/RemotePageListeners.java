/*
 * Routes the taps and slider releases of one remote page to the command senders. onClick gives
 * sound and vibration feedback and reads the cell type and code from the view's tags. It then
 * sends at once, opens a browser, or opens a number or text dialog. For a dialog it keeps the code
 * prefix and the type code in fields, and onDismiss later sends them joined with the static
 * MainActivity.dialogResult. Macro pages go through SendMacro instead, pages of the TINY_CONTROL
 * company also request a status file after each tap, and slider releases send their value
 * zero-padded into the code.
 */
package com.belvevia.universalremotecontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.belvevia.universalremotecontrol.commands.RemoteCommandFactory;
import com.belvevia.universalremotecontrol.commands.SendMacro;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.enums.RemoteCellType;
import com.belvevia.universalremotecontrol.enums.RemoteCommandType;
import com.belvevia.universalremotecontrol.enums.RemoteCompany;
import com.belvevia.universalremotecontrol.managers.SoundManager;

public class RemotePageListeners implements View.OnClickListener, DialogInterface.OnDismissListener,
        SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "RemotePageListeners";
    private final Page page;
    private final SendMacro sendMacro;
    private final RemoteCommandFactory remoteCommandFactory;
    private final MainActivity activity;

    /**
     * Both senders are bound to the fragment tagged "MainFragment", which is looked up once here;
     * the factory is shared as a singleton.
     */
    public RemotePageListeners(MainActivity activity, Page page) {
        this.activity = activity;
        Fragment mainFragment = activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
        this.page = page;
        this.sendMacro = new SendMacro(activity, mainFragment);
        this.remoteCommandFactory = RemoteCommandFactory.getSingletonFactory(activity, mainFragment);
    }

    /**
     * A tag with no matching fragment is ignored, so this can be called for a dialog that is not
     * showing.
     */
    public void dismissDialog(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            DialogFragment df = (DialogFragment) fragment;
            df.dismiss();
        }
    }

    /**
     * Carried from onClick to onDismiss: the code that the dialog result is joined to, and the
     * type code to send with it.
     */
    private String numberCommand;
    private String typeCode;

    @Override
    public void onClick(View v) {
        boolean isButtonClicking = Config.getInstance(activity).getButtonShouldClick();
        if (isButtonClicking) {
            SoundManager.getInstance(activity, 2).playClick();
        }
        if (Config.getInstance(activity).getButtonShouldVibrate()) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
        }
        RemoteCellType buttonType = (RemoteCellType) v.getTag(R.id.cell_type);
        String command = v.getTag(R.id.cell_code).toString();

        // Reset on every tap; only the text dialog changes it, to "01", and onDismiss reuses
        // whatever the last tap left here.
        typeCode = "00";
        if (buttonType != null) {
            switch (buttonType) {
                case NUMBER_DIALOG:
                    // Code looks like "<prefix>xx...x<digits>"
                    int indexXfirst = command.indexOf("x");
                    int indexXlast = command.lastIndexOf("x");
                    // Example: "TVxxx3" has its first x at 2 and its last at 4, giving length 3,
                    // digit count "3" and prefix "TV"; the dialog then asks for 3 digits and
                    // returns a 3-character result.
                    int length = indexXlast - indexXfirst + 1;
                    String num = command.subSequence(indexXlast + 1, command.length()).toString();
                    command = command.subSequence(0, indexXfirst).toString();

                    numberCommand = command;

                    // Integer.parseInt throws NumberFormatException if the text after the last x
                    // is empty or not a number.
                    NumberDialog numberDialog = NumberDialog.newInstance(Integer.parseInt(num), length);
                    numberDialog.show(activity.getSupportFragmentManager(), "NumberDialog");

                    // show only schedules the transaction; running it now creates the dialog, so
                    // getDialog on the next line does not return null.
                    activity.getSupportFragmentManager().executePendingTransactions();
                    numberDialog.getDialog().setTitle(((Button) v).getText());
                    // With this listener on the dialog, onDismiss sends the combined code once the
                    // dialog closes.
                    numberDialog.getDialog().setOnDismissListener(this);

                    break;
                case TEXT_DIALOG:
                    // The whole code is kept; onDismiss either appends the typed text to it or
                    // puts the text in place of an "xxxx" placeholder.
                    numberCommand = command;
                    command = "";
                    typeCode = "01";

                    TextDialog textDialog = TextDialog.newInstance();
                    textDialog.show(activity.getSupportFragmentManager(), "TextDialog");

                    activity.getSupportFragmentManager().executePendingTransactions();
                    textDialog.getDialog().setTitle(((Button) v).getText());
                    textDialog.getDialog().setOnDismissListener(this);

                    break;
                case IMAGE_BUTTON:
                    break;
                case ANALOG_BYTTON:
                    break;
                case INTERNET_BUTTON:
                    Uri webpage;

                    if (!command.startsWith("http://") && !command.startsWith("https://")) {
                        webpage = Uri.parse("http://" + command);
                    } else {
                        webpage = Uri.parse(command);
                    }

                    if (webpage != null && !webpage.toString().isEmpty()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        activity.startActivity(browserIntent);
                    }
                    // Returns before any sending, so a web button never triggers a command or the
                    // status request below.
                    return;
                case BUTTON:
                    break;
                case MACRO:
                    // A macro button sends its visible label, not its tag code.
                    command = ((Button) v).getText().toString();
                    break;
                default:
                    break;
            }
        }

        Log.d(TAG, command);

        // On a macro page every tap goes to SendMacro, dialog taps included; on other pages dialog
        // taps send nothing here, because onDismiss sends once input arrives.
        if (page.getServiceType() == RemoteCommandType.MACRO) {
            sendMacro.sendMacro(command, v.getContext());
        } else if (buttonType != RemoteCellType.TEXT_DIALOG && buttonType != RemoteCellType.NUMBER_DIALOG) {
            remoteCommandFactory.getRemoteCommand(page.getServiceType())
                    .sendCommand(command, typeCode, page, 0);
        }
        // This also runs for dialog taps, before the dialog's code is sent.
        if (page.getCompany() == RemoteCompany.TINY_CONTROL) {
            //send updates after send command
            remoteCommandFactory.getWebCommand()
                    .sendCommand("/st0.xml", null, page, 0);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null or empty result, such as from a dialog closed without input, sends nothing but
        // still closes both dialogs.
        if (MainActivity.dialogResult != null && !MainActivity.dialogResult.isEmpty()) {
            String code = numberCommand + MainActivity.dialogResult;
            // A number-dialog prefix ends before its first x, so this replacement can only apply
            // to a text-dialog code.
            if (numberCommand.contains("xxxx")) {
                code = numberCommand.replace("xxxx", MainActivity.dialogResult);
            }
            if (typeCode == null) typeCode = "00";
            Log.i(TAG, code);
            remoteCommandFactory.getRemoteCommand(page.getServiceType())
                    .sendCommand(code, typeCode, page, 0);
        }
        // Both tags are dismissed, whichever dialog opened, because this listener took the place
        // of the one the fragment installs on its dialog.
        dismissDialog("TextDialog");
        dismissDialog("NumberDialog");
        // Cleared so that a later dismissal does not send this value again.
        MainActivity.dialogResult = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        String code = seekBar.getTag(R.id.cell_code).toString();
        int seekBarValue = seekBar.getProgress();
        int indexXfirst = code.indexOf("x");
        int indexXlast = code.lastIndexOf("x");
        int indexDash = code.indexOf("-");
        // The length of the text after the first dash sets the zero-padding width.
        int digit = code.subSequence(indexDash + 1, code.length()).length();

        String prefix = code.subSequence(0, indexXfirst).toString();
        // Example: "VOLxxx-100" gives prefix "VOL", width 3 and the last x at 5; progress 7
        // becomes "VOL007", and the padding and cut keep the command at 6 characters, one past the
        // last x.
        String command = (prefix + String.format("%0" + digit + "d", seekBarValue) + "              ").subSequence(0, indexXlast + 1).toString();
        Log.i(TAG, command);
        // A slider always sends with the default type code, whatever the last click set.
        remoteCommandFactory.getRemoteCommand(page.getServiceType())
                .sendCommand(command, "00", page, 0);
    }
}
