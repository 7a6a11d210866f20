/*
 * A dialog for picking two counts, a visit number and a remind number, each stepped by its own up
 * and down buttons. The constructor seeds both from its arguments, then wires each row's text,
 * accessibility description and buttons. OK hands both current values to the listener through
 * backValue and closes the dialog; Cancel only closes it. The plus1 and minus1 handlers step a row
 * chosen by the tapped view's tag and keep the remind number no larger than the visit number.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Remind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;

public class SelectNoDialog extends Dialog implements
        android.view.View.OnClickListener{
    TextView [] text2,title2;
    Button okButton, cancalButton;

    /**
     * Index 0 holds the visit number and index 1 the remind number, matching text2, title2 and the
     * parallel ID arrays in the constructor.
     */
    int [] pickup={1,1};
    private final OnSelectNoDialogListener onSelectNoDialogListener;


    public SelectNoDialog(Context context, OnSelectNoDialogListener onSelectNoDialogListener, int doctor, int remind) {
        super(context);

        // Only the sum is checked: (0, 0) becomes (1, 1), while (5, -2) sums to 3 and is kept as
        // given, negative value included.
        if((doctor+remind)>0){
            pickup[0]=doctor;
            pickup[1]=remind;
        }else{
            pickup[0]=1;
            pickup[1]=1;
        }
        this.onSelectNoDialogListener = onSelectNoDialogListener;

        setContentView(R.layout.selectno);
        text2 = new TextView[2];
        title2 = new TextView[2];
        // ==========================
        int [] text2ID={R.id.selectRegistNO, R.id.selectRemindNO};
        int [] title2ID={R.id.titleRegistNo, R.id.titleRemindNO};
        int [] registUPID={R.id.registNoUP, R.id.remindNoUP};
        int [] registDownID={R.id.registNoDown, R.id.remindNoDown};
        String[] name={"看診號為", "提醒號為"};
        // One pass per row wires the whole row by index from the parallel ID and label arrays.
        for (int i = 0; i < text2.length; i++) {

            text2[i]= (TextView) findViewById(text2ID[i]);
            text2[i].setTextColor(Color.BLACK);
            text2[i].setGravity(Gravity.CENTER);
            text2[i].setTextSize(21);
            text2[i].setText(String.valueOf(pickup[i]));
            // The label prefix makes a screen reader announce which number it is, not just the
            // digits.
            text2[i].setContentDescription(name[i]+" "+pickup[i]);

            title2[i]= (TextView)findViewById(title2ID[i]);
            title2[i].setTextColor(Color.WHITE);
            title2[i].setTextSize(16);
            // The title is set once here; the row buttons below update only text2.
            title2[i].setText(String.valueOf(pickup[i]));
            title2[i].setGravity(Gravity.CENTER);

            //up button
            Button button=(Button)findViewById(registUPID[i]);
            // The lambdas need an effectively final copy because i keeps changing after they are
            // created.
            int finalI = i;
            button.setOnClickListener(v -> {
                // No upper bound, so repeated taps keep counting up.
                pickup[finalI]++;
                text2[finalI].setText(String.valueOf(pickup[finalI]));
                text2[finalI].setContentDescription(name[finalI]+" "+pickup[finalI]);
            });
            //downButton
            button=(Button)findViewById(registDownID[i]);
            button.setOnClickListener(v -> {
                // The floor here is 0: starting from 1, two taps give 0 and then it stays 0.
                if(pickup[finalI]>0){
                    pickup[finalI]--;
                    text2[finalI].setText(String.valueOf(pickup[finalI]));
                    text2[finalI].setContentDescription(name[finalI]+" "+pickup[finalI]);
                }
            });
        }
        // ==========================
        // Get and set Button event
        // ==========================
        okButton = (Button) findViewById(R.id.selectdoctorOK);
        okButton.setOnClickListener(this);
        cancalButton = (Button) findViewById(R.id.selectdoctorCancal);
        cancalButton.setOnClickListener(this);
        // ==========================

    }



    /**
     * The listener hears only confirmed choices, so it must be non-null by the time OK is tapped;
     * Cancel skips the callback entirely.
     */
    public void onClick(View v) {
        if (v == okButton) {
            onSelectNoDialogListener.backValue(pickup[0],pickup[1]);
            dismiss();
        }
        if (v == cancalButton) {
            this.dismiss();
        }
    }



    //===============
    public interface OnSelectNoDialogListener {
        /**
         * Receives pickup[0] as doctor and pickup[1] as remind.
         */
        void backValue(int doctor, int remind);
    }
    //===============

    public void initNunber(int pickeryear, int pickerrem){

    };
    //==================================
    // 選單Button event
    //==================================
    // 增加 button Handler
    private final View.OnClickListener plus1 = new View.OnClickListener() {
        // The tag must parse as an integer, or Integer.valueOf throws. Tag 21 steps the visit
        // number and any other tag steps the remind number. Raising remind past visit pulls visit
        // up: visit 3 and remind 3, plus remind, gives 4 and 4. Unlike the row lambdas, this also
        // updates title2.
        @Override
        public void onClick(View v) {
            //custom to choose if arr1 or arr2 to plus 1
            if(Integer.valueOf(v.getTag().toString())==21){
                pickup[0]++;
                text2[0].setText(String.valueOf(pickup[0]));
                title2[0].setText(String.valueOf(pickup[0]));
                text2[0].setContentDescription(String.valueOf(pickup[0]));
                if(pickup[0]<pickup[1]) {
                    pickup[1] = pickup[0];
                    text2[1].setText(String.valueOf(pickup[1]));
                    title2[1].setText(String.valueOf(pickup[1]));
                    text2[1].setContentDescription(String.valueOf(pickup[1]));

                }
            }else{
                pickup[1]++;
                text2[1].setText(String.valueOf(pickup[1]));
                title2[1].setText(String.valueOf(pickup[1]));
                text2[1].setContentDescription(String.valueOf(pickup[1]));
                if(pickup[1]>pickup[0]) {
                    pickup[0] = pickup[1];
                    text2[0].setText(String.valueOf(pickup[0]));
                    title2[0].setText(String.valueOf(pickup[0]));
                    text2[0].setContentDescription(String.valueOf(pickup[0]));
                }
            }
        }
    };
    // 減少 button Handler
    private final View.OnClickListener minus1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each value is clamped at 1, and tag 41 selects the visit number. Lowering visit
            // below remind drags remind down: visit 3 and remind 3, minus visit, gives 2 and 2.
            // Lowering remind needs no check, because it can only move further below visit.
            if(Integer.valueOf(v.getTag().toString())==41){
                pickup[0]--;
                if(pickup[0]<1) pickup[0]=1;
                text2[0].setText(String.valueOf(pickup[0]));
                title2[0].setText(String.valueOf(pickup[0]));
                text2[0].setContentDescription(String.valueOf(pickup[0]));
                if(pickup[0]<pickup[1]) {
                    pickup[1] = pickup[0];
                    text2[1].setText(String.valueOf(pickup[1]));
                    title2[1].setText(String.valueOf(pickup[1]));
                    text2[1].setContentDescription(String.valueOf(pickup[1]));

                }
            }else{
                pickup[1]--;
                if(pickup[1]<1) pickup[1]=1;
                text2[1].setText(String.valueOf(pickup[1]));
                title2[1].setText(String.valueOf(pickup[1]));
                text2[1].setContentDescription(String.valueOf(pickup[1]));

            }
        }
    };
}
