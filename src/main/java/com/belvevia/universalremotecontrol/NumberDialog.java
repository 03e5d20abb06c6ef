/*
 * Collects a fixed number of digit presses in a keypad dialog and hands the result back through
 * the static MainActivity.dialogResult. The digit count and the code length travel in the
 * arguments. onCreateView wires every digit button to onClick. onClick appends each button's label
 * to the text field and, once enough presses are counted, writes the padded result and dismisses
 * the dialog. The dismissal is what lets the opener read dialogResult.
 */
package com.belvevia.universalremotecontrol;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NumberDialog extends DialogFragment implements View.OnClickListener {

    private static final String NUMBER_OF_DIGITS_KEY = "NumberOfDigits";
    private static final String LENGTH_KEY = "Length";
    private EditText editText;
    /**
     * Presses counted for this instance; onClick compares it with the digit count to decide when
     * input is complete.
     */
    private int numberOfClicks;

    public NumberDialog() {
        numberOfClicks = 0;
    }

    /**
     * Both values go into the arguments bundle, so onClick and onCreateView read them back through
     * getArguments rather than from fields.
     */
    public static NumberDialog newInstance(int numberOfDigits, int length) {
        NumberDialog fragment = new NumberDialog();

        Bundle args = new Bundle();
        args.putInt(NUMBER_OF_DIGITS_KEY, numberOfDigits);
        args.putInt(LENGTH_KEY, length);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(View v) {
        Button button = (Button) v;
        String text = button.getText().toString();
        // Each button's label is its digit, so all ten buttons share this one handler.
        editText.setText(editText.getText().toString() + text);

        int numberOfDigits = getArguments().getInt(NUMBER_OF_DIGITS_KEY);
        int length = getArguments().getInt(LENGTH_KEY);

        numberOfClicks++;

        // Example: with 2 digits and length 4, after two presses the field holds "12", which the
        // padding and cut turn into "12  ", four characters long.
        if (numberOfClicks >= numberOfDigits) {
            // Pad with spaces and cut to the expected code length
            MainActivity.dialogResult = (editText.getText().toString() + "                  ").substring(0, length);
            editText.setText("");
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance and its click count are retained across a configuration change,
        // while onCreateView builds a new view.
        setRetainInstance(true);
        setHasOptionsMenu(false);
        setShowsDialog(true);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_number, container, false);

        int numberOfDigits = getArguments().getInt(NUMBER_OF_DIGITS_KEY);

        editText = (EditText) view.findViewById(R.id.editText1);
        TextView text = (TextView) view.findViewById(R.id.textView1);
        // Tells the user how many digits are expected, for example "3 digits".
        text.setText(Integer.toString(numberOfDigits) + " digits");

        Button button1 = (Button) view.findViewById(R.id.but1);
        button1.setOnClickListener(this);
        Button button2 = (Button) view.findViewById(R.id.but2);
        button2.setOnClickListener(this);
        Button button3 = (Button) view.findViewById(R.id.but3);
        button3.setOnClickListener(this);
        Button button4 = (Button) view.findViewById(R.id.but4);
        button4.setOnClickListener(this);
        Button button5 = (Button) view.findViewById(R.id.but5);
        button5.setOnClickListener(this);
        Button button6 = (Button) view.findViewById(R.id.but6);
        button6.setOnClickListener(this);
        Button button7 = (Button) view.findViewById(R.id.but7);
        button7.setOnClickListener(this);
        Button button8 = (Button) view.findViewById(R.id.but8);
        button8.setOnClickListener(this);
        Button button9 = (Button) view.findViewById(R.id.but9);
        button9.setOnClickListener(this);
        Button button0 = (Button) view.findViewById(R.id.but0);
        button0.setOnClickListener(this);

        return view;
    }

}
