/*
 * Builds the rows of an input form list, one per InputFieldElement, choosing a layout by the
 * element's type and binding its title, hint, value and read-only flag. Edits are reported through
 * ValueCallback with the row position, and button rows report taps through EventCallback. Check
 * and radio rows also write their new value into the element themselves. initCustom must run
 * before any row is drawn, because each row looks up its background by the element's shape. Every
 * getView call inflates a new row, so convertView is never reused.
 */
package com.dradetor.mobile.register.common.libary.subfunction.inputer;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;

import java.util.ArrayList;

public class InputAdapter extends ArrayAdapter<InputFieldElement> {
    /**
     * Read by getCount and getView. It starts as the list given to ArrayAdapter, but
     * setInputFieldElements can replace it without changing the superclass's copy.
     */
    private ArrayList<InputFieldElement> inputFieldElements;
    /**
     * Background resource ids indexed by getShape; a shape outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] backgroundDrawable;
    private ValueCallback valueCallback;
    private EventCallback eventCallback;

    public InputAdapter(Context context, int resource, ArrayList<InputFieldElement> inputFieldElements) {
        super(context, resource, inputFieldElements);
        this.inputFieldElements = inputFieldElements;
    }

    /**
     * Must be called before the list is shown, because the row builders use all three values
     * without null checks.
     */
    public void initCustom(int[] backgroundDrawable, ValueCallback valueCallback, EventCallback eventCallback) {
        this.backgroundDrawable = backgroundDrawable;
        this.eventCallback = eventCallback;
        this.valueCallback = valueCallback;
    }

    /**
     * Only swaps the reference; nothing here redraws the list, so the caller has to trigger the
     * refresh.
     */
    public void setInputFieldElements(ArrayList<InputFieldElement> inputFieldElements) {
        this.inputFieldElements = inputFieldElements;
    }

    @Override
    public int getCount() {
        // The count comes from the field, so the row count follows a replaced list.
        return inputFieldElements.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        InputFieldElement cellData = inputFieldElements.get(position);
        View rowView;
        // Types 0 and 4 share the edit cell, and 4 becomes a password field when no keyboard case
        // matches. Type 1 is a button, 2 a memo, 3 a check box, 5 a two-option radio, 6 the
        // multi-edit layout and 7 an image. Any other type gets the memo layout with nothing
        // bound.
        switch (cellData.getType()) {
            case 0:
            case 4:
                rowView = createEditCell(parent, inflater, cellData, position);
                break;
            case 1:
                rowView = createButtonCell(parent, inflater, cellData, position);
                break;
            case 2:
                rowView = createMemoCell(parent, inflater, cellData, position);
                break;
            case 3:
                rowView = createCheckCell(parent, inflater, cellData, position);
                break;
            case 5:
                rowView = createRadioCell(parent, inflater, cellData, position);
                break;
            case 6:
                rowView = createMultiEditCell(parent, inflater, cellData, position);
                break;
            case 7:
                rowView = createImageCell(parent, inflater, cellData, position);
                break;
            default: {
                rowView = inflater.inflate(R.layout.input_memo_cell, parent, false);
                break;
            }
        }
        return rowView;
    }

    /**
     * Works like createEditCell but sets no length filter or keyboard type, and the title also
     * gets the shape background.
     */
    private View createMultiEditCell(ViewGroup parent, LayoutInflater inflater, InputFieldElement cellData, final int position) {
        final View rowView = inflater.inflate(R.layout.input_multiedit_cell, parent, false);
        // Edit rows are tagged with a string such as "Position-3", while the other row kinds store
        // the position as an Integer.
        rowView.setTag(String.format("Position-%d", position));
        ConstraintLayout constraintLayout = rowView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[cellData.getShape()]);
        TextView titleTextView = rowView.findViewById(R.id.titleTextView);
        titleTextView.setTextSize(40);
        titleTextView.setText(cellData.getTitle());
        titleTextView.setBackgroundResource(backgroundDrawable[cellData.getShape()]);
        TextView memoTextView = rowView.findViewById(R.id.memoTextView);
        memoTextView.setTextSize(12);
        memoTextView.setText(cellData.getPleaseHold());
        EditText inputEditText = rowView.findViewById(R.id.inputEditText);
        // Only the value 1 means read-only. The field then cannot take focus, so it shows its
        // value but cannot be edited.
        if (cellData.getReadOnly() == 1) {
            inputEditText.setFocusable(false);
        }
        inputEditText.clearFocus();
        // The text is set before the watcher is added, so loading the initial value does not fire
        // the callback.
        inputEditText.setText(cellData.getValue());
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reports the whole current text on every change, not only when editing ends:
                // typing "42" reports "4" and then "42".
                valueCallback.inputValueDidFinish(position, inputEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rowView;
    }

    /**
     * Receives a row position and its new text, or "true"/"false" for check and radio rows.
     */
    public interface ValueCallback {
        void inputValueDidFinish(int position, String value);
    }

    /**
     * Receives the position of a tapped button row.
     */
    public interface EventCallback {
        void buttonClick(int position);
    }

    private View createEditCell(ViewGroup parent, LayoutInflater inflater, InputFieldElement cellData, final int position) {
        final View rowView = inflater.inflate(R.layout.input_edit_cell, parent, false);
        rowView.setTag(String.format("Position-%d", position));
        ConstraintLayout constraintLayout = rowView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[cellData.getShape()]);
        TextView titleTextView = rowView.findViewById(R.id.titleTextView);
        titleTextView.setTextSize(40);
        titleTextView.setText(cellData.getTitle());
        TextView memoTextView = rowView.findViewById(R.id.memoTextView);
        memoTextView.setTextSize(12);
        memoTextView.setText(cellData.getPleaseHold());
        EditText inputEditText = rowView.findViewById(R.id.inputEditText);
        if (cellData.getReadOnly() == 1) {
            inputEditText.setFocusable(false);
        }
        inputEditText.clearFocus();
        inputEditText.setText(cellData.getValue());
        // setFilters replaces the whole filter list, so the keyboard cases that add their own
        // filter repeat this length limit.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cellData.getMaxLen())});
        // Keyboard codes: 1 number, 2 phone, 3 email, 4 decimal number, 5 upper-case letters and
        // digits, 6 letters and ideographs. Any other code gives plain text, or a password field
        // for type 4.
        switch (cellData.getKeyboard()) {
            case 5:
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                // Upper-cases each inserted chunk and drops it entirely unless it contains only
                // A–Z and 0–9. Typing "a" inserts "A", while pasting "ab-1" inserts nothing.
                inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cellData.getMaxLen()), (source, start, end, dest, dstart, dend) -> {
                    String inputString = source.toString().toUpperCase();
                    if (!inputString.matches("[A-Z0-9]*")) {
                        inputString = "";
                    }
                    return inputString;
                }});

                break;
            case 1:
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 4:
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 6:
                inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cellData.getMaxLen()), (source, start, end, dest, dstart, dend) -> {
                    // Tests the text as it would read after the edit, built from dest around the
                    // replaced range. Returning "" rejects the edit and null keeps it. For
                    // example, dest "Li" plus a typed "3" gives "Li3", which fails, so nothing is
                    // inserted.
                    String resultString = dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend);
                    // Allows ASCII letters, code points U+4E00 to U+9FFF, space and the middle dot
                    // U+00B7. This case sets no input type, so the layout's own type applies.
                    String isChinese = "^[a-zA-Z\\u4E00-\\u9FFF \\u00b7]*$";
                    if (!resultString.matches(isChinese)) {
                        return "";
                    }
                    return null;
                }});
                break;
            case 3:
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            default:
                // Type 4 with no matching keyboard code becomes a masked password field; every
                // other case falls through to plain text.
                if (cellData.getType() == 4) {
                    inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                }
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                valueCallback.inputValueDidFinish(position, inputEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rowView;
    }

    private View createButtonCell(ViewGroup parent, LayoutInflater inflater, InputFieldElement cellData, final int position) {
        final View rowView = inflater.inflate(R.layout.input_button_cell, parent, false);
        rowView.setTag(position);
        ConstraintLayout constraintLayout = rowView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[cellData.getShape()]);
        TextView titleTextView = rowView.findViewById(R.id.titleTextView);
        titleTextView.setTextSize(40);
        titleTextView.setText(cellData.getTitle());
        TextView answerTextView = rowView.findViewById(R.id.answerTextview);
        // Shows the current value as text; the button only reports the tap, and any change of
        // value is left to the callback's owner.
        answerTextView.setText(cellData.getValue());
        TextView memoTextView = rowView.findViewById(R.id.memoTextView);
        memoTextView.setTextSize(12);
        memoTextView.setText(cellData.getPleaseHold());
        Button button = rowView.findViewById(R.id.inputButton);
        // A click handler is attached only when readOnly is 0; with any other value the button
        // reports nothing.
        if (cellData.getReadOnly() == 0) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventCallback.buttonClick(position);
                }
            });
        }
        return rowView;
    }
    /**
     * Shows only the element's title, at size 40 in the memo view; the value and both callbacks
     * are unused.
     */
    private View createMemoCell(ViewGroup parent, LayoutInflater inflater, InputFieldElement cellData, final int position) {
        final View rowView = inflater.inflate(R.layout.input_memo_cell, parent, false);
        rowView.setTag(position);
        ConstraintLayout constraintLayout = rowView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[cellData.getShape()]);
        TextView memoTextview = rowView.findViewById(R.id.memoTextView);
        memoTextview.setTextSize(40);
        memoTextview.setText(cellData.getTitle());
        return rowView;
    }

    private View createCheckCell(ViewGroup parent, LayoutInflater inflater, final InputFieldElement showData, final int position) {
        final View rowView = inflater.inflate(R.layout.input_check_cell, parent, false);
        rowView.setTag(position);
        ConstraintLayout constraintLayout = rowView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[showData.getShape()]);
        TextView checkTextView = rowView.findViewById(R.id.memoTextView);
        checkTextView.setText(showData.getTitle());
        final ImageButton checkBox = rowView.findViewById(R.id.checkImageButton);
        // Only the exact string "true" starts the box selected; a null value throws
        // NullPointerException here.
        checkBox.setSelected(showData.getValue().equals("true"));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the state, stores "true" or "false" in the element and reports
                // it, so a rebuilt row shows the same state.
                if (checkBox.isSelected()) {
                    checkBox.setSelected(false);
                    showData.setValue("false");
                } else {
                    checkBox.setSelected(true);
                    showData.setValue("true");
                }
                valueCallback.inputValueDidFinish(position, showData.getValue());
            }
        });
        // setOnClickListener makes a view clickable, so clearing clickable after it is what makes
        // a read-only box ignore taps.
        if (showData.getReadOnly() == 1) {
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
        }
        return rowView;
    }


    private View createRadioCell(ViewGroup parent, final LayoutInflater inflater, final InputFieldElement showData, final int position) {
        final View rowView;
        rowView = inflater.inflate(R.layout.input_radio_cell, parent, false);
        rowView.setTag(position);
        ConstraintLayout constraintLayout = rowView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[showData.getShape()]);
        // The title holds three comma-separated parts: the question, the first label and the
        // second label. "Q,Yes,No" shows "Q" with the options "Yes" and "No". Fewer than two
        // commas throws ArrayIndexOutOfBoundsException.
        String[] parts = showData.getTitle().split(",");
        ((TextView) rowView.findViewById(R.id.titleTextView)).setText(parts[0]);
        ((TextView) rowView.findViewById(R.id.radio1MemoTextView)).setText(parts[1]);
        ((TextView) rowView.findViewById(R.id.radio2MemoTextView)).setText(parts[2]);

        final ImageButton radioBox1 = rowView.findViewById(R.id.radio1ImageButton);
        final ImageButton radioBox2 = rowView.findViewById(R.id.radio2ImageButton);

        // Value "true" selects the first option and "false" the second; any other value selects
        // neither until a tap.
        radioBox1.setSelected(showData.getValue().equals("true"));
        radioBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After any tap the two boxes are in opposite states, and tapping the selected
                // option switches to the other one. The element's value is "true" exactly when the
                // first box is selected.
                if (radioBox1.isSelected()) {
                    radioBox1.setSelected(false);
                    radioBox2.setSelected(true);
                    showData.setValue("false");
                } else {
                    radioBox1.setSelected(true);
                    radioBox2.setSelected(false);
                    showData.setValue("true");
                }
                valueCallback.inputValueDidFinish(position, showData.getValue());
            }
        });
        radioBox2.setSelected(showData.getValue().equals("false"));
        radioBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the first box's handler: selecting the second box stores "false".
                if (radioBox2.isSelected()) {
                    radioBox1.setSelected(true);
                    radioBox2.setSelected(false);
                    showData.setValue("true");
                } else {
                    radioBox1.setSelected(false);
                    radioBox2.setSelected(true);
                    showData.setValue("false");
                }
                valueCallback.inputValueDidFinish(position, showData.getValue());
            }
        });
        // As in the check cell, clickable is cleared after the listeners are set, so read-only
        // radios ignore taps.
        if (showData.getReadOnly() == 1) {
            radioBox1.setFocusable(false);
            radioBox1.setClickable(false);
            radioBox2.setFocusable(false);
            radioBox2.setClickable(false);
        }
        return rowView;
    }


    private View createImageCell(ViewGroup parent, LayoutInflater inflater, InputFieldElement cellData, final int position) {
        final View rowView;
        rowView = inflater.inflate(R.layout.input_image_cell, parent, false);
        rowView.setTag(position);
        ConstraintLayout constraintLayout = rowView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[cellData.getShape()]);
        TextView imageTextView = rowView.findViewById(R.id.titleTextView);
        imageTextView.setText(cellData.getTitle());
        imageTextView.setTextColor(cellData.getColor());
        // The value must be the decimal text of a drawable resource id, which becomes the title's
        // background; non-numeric text throws NumberFormatException.
        imageTextView.setBackgroundResource(Integer.parseInt(cellData.getValue()));

        return rowView;
    }


}
