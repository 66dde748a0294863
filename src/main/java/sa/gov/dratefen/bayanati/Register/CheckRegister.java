/*
 * Collects a national ID and a Hijri birth date, validates them and sends both to a lookup
 * service. On success it stores the returned identity fields in the shared preferences store,
 * which IAMRegister later reads, and then opens NewRegister. pick_date fills DOB through a
 * three-picker dialog, and continue_button refuses to send until DOB is set. While a request runs,
 * the inputs are disabled and checkTask is true. onTaskCompleted re-enables the inputs and clears
 * the flag, and onDestroy cancels the request only while that flag is set.
 */
package sa.gov.dratefen.bayanati.Register;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Calendar;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

/**
 * Passes itself to CustomTask as the callback, so each request's result arrives in onTaskCompleted
 * on this instance.
 */
public class CheckRegister extends BaseActivity implements onTaskComplete {

    EditText civilID;
    TextView date_value;
    RelativeLayout continue_button;
    ProgressBar PB;

    BayanatiWS bayanatiWS;
    MyPreferences preferences;
    ConnectionCheck connectionCheck;

    // Hijri date of birth as yyyyMMdd
    String DOB="";

    /**
     * Copy of the ID field, refreshed on each press of continue and sent together with DOB.
     */
    String civilIDValue = "";

    /**
     * True from submit until onTaskCompleted runs.
     */
    boolean checkTask = false;
    CustomTask checkReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_register);
        forceRTLIfSupported();
        initBack(View.VISIBLE);
        setBack(this);
        setTitle("إنشاء حساب مستخدم");
        init();
    }

    /**
     * Checks run in order and only the first failing rule shows a message. For example, an empty
     * ID with a chosen date gives civilId_msg, and "2123456789" gives civilid_start. A
     * 10-character ID starting with 1 and no date reaches the birth-date message.
     */
    public void continue_button(View view) {
        civilIDValue=civilID.getText().toString();
        if (civilIDValue.isEmpty() && DOB.isEmpty()) {
            Toast.makeText(this, getString(R.string.data_error_msg), Toast.LENGTH_LONG).show();
        } else if (civilIDValue.isEmpty()) {
            Toast.makeText(this, getString(R.string.civilId_msg), Toast.LENGTH_LONG).show();
        }
        else if (!civilIDValue.startsWith("1")) {
            Toast.makeText(this, getString(R.string.civilid_start), Toast.LENGTH_LONG).show();
        }
        else if (civilID.length() != 10) {
            Toast.makeText(this, getString(R.string.civilid_length), Toast.LENGTH_LONG).show();
        }
        else if(DOB.isEmpty()){
            Toast.makeText(this, "الرجاء إدخال تاريخ الميلاد", Toast.LENGTH_LONG).show();
        }
        else {
            if (ConnectionCheck.CheckConnectionStatus(this)) {
                PB.setVisibility(View.VISIBLE);
                disableORenableViews(false);
                // Set before execute so onDestroy knows a request is in flight and cancels it.
                checkTask = true;
                // The URL is the domain joined to the lookup path, and the body is built from the
                // ID and DOB. No token is passed at this step, unlike IAMRegister, which sends the
                // stored Token.
                checkReg = new CustomTask(this, bayanatiWS.getDomain6() + bayanatiWS.getGetMOISaudiInfo(), bayanatiWS.getCivilIdDOB(civilIDValue,DOB), 0, "");
                checkReg.execute();
            } else {
                Toast.makeText(this,"الرجاء التأكد من الإتصال بالإنترنت", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Must run after setContentView, because every findViewById here reads the inflated layout.
     * The preferences store is the one named by data_ws, the same store IAMRegister reads from.
     */
    void init(){
        civilID=findViewById(R.id.civilIDInputCheckReg);
        continue_button=findViewById(R.id.continue_button);
        date_value=findViewById(R.id.dateValue);
        PB=findViewById(R.id.checkRegPB);

        bayanatiWS=new BayanatiWS();
        connectionCheck=new ConnectionCheck();
        preferences=MyPreferences.getInstance(this,getString(R.string.data_ws));
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/GE SS Two Light.otf");
        civilID.setTypeface(font);
    }

    /**
     * Besides toggling enabled state, it recolours the date label, because it is a TextView whose
     * look would not change on its own.
     */
    void disableORenableViews(boolean state){
        civilID.setEnabled(state);
        date_value.setEnabled(state);
        if(!state){
            date_value.setTextColor(ContextCompat.getColor(this,R.color.input_border));
        }
        else {
            date_value.setTextColor(ContextCompat.getColor(this,R.color.black));
        }
        continue_button.setEnabled(state);
    }

    /**
     * Builds a fresh dialog on every call. The pickers start from the current DOB, so reopening
     * shows the last choice.
     */
    public void pick_date(View view) {
        final Dialog dialog  = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_picker);

        final NumberPicker datePicker = dialog.findViewById(R.id.datePicker);
        datePicker.setMinValue(1);
        // The day range is fixed at 1 to 30 for every month.
        datePicker.setMaxValue(30);
        datePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        final NumberPicker monthPicker = dialog.findViewById(R.id.monthPicker);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        final NumberPicker yearPicker = dialog.findViewById(R.id.yearPicker);
        // The current Hijri year sets a window from 100 to 15 years back. For example, a current
        // year of 1445 gives 1345 to 1430, with 1430 as the default.
        UmmalquraCalendar cal=new UmmalquraCalendar();
        int yearAsInt=0;
        try {
            yearAsInt = cal.get(Calendar.YEAR);
        }catch (Exception ignored){}
        yearPicker.setMinValue(yearAsInt-100);
        yearPicker.setMaxValue(yearAsInt-15);

        if(!DOB.isEmpty()){
            // DOB is yyyyMMdd, so "14200715" splits into 1420, 07 and 15. parseInt accepts the
            // leading zero.
            yearPicker.setValue(Integer.parseInt(DOB.substring(0,4)));
            monthPicker.setValue(Integer.parseInt(DOB.substring(4,6)));
            datePicker.setValue(Integer.parseInt(DOB.substring(6,8)));
        }
        else {
            yearPicker.setValue(yearAsInt-15);
        }


        RelativeLayout yes = dialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.format uses the default locale and may produce Arabic-Indic digits, so
                // its output is normalised. The year is joined as an int, which always yields
                // ASCII digits. The label uses slashes, while DOB keeps the bare yyyyMMdd form.
                date_value.setText(yearPicker.getValue() + "/" + replaceArabicNumbers(String.format("%02d", monthPicker.getValue())) + "/" + replaceArabicNumbers(String.format("%02d", datePicker.getValue())));
                DOB=yearPicker.getValue()+String.format("%02d",monthPicker.getValue())+String.format("%02d",datePicker.getValue());
                DOB=replaceArabicNumbers(DOB);
                dialog.dismiss();
            }
        });

        RelativeLayout no = dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing DOB as well as the label makes continue_button ask for a date again.
                date_value.setText("");
                DOB="";
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a screen that is gone drops the reply. checkReg is null until the first request, so
        // the flag also keeps this from dereferencing it.
        if(checkTask){
            checkReg.cancel(true);
        }
    }

    /**
     * Runs for every outcome, so the UI is unlocked before the status code is examined.
     */
    @Override
    public void onTaskCompleted(String response, int code, int Type) {
        PB.setVisibility(View.GONE);
        disableORenableViews(true);
        checkTask=false;

        if(code==HttpURLConnection.HTTP_OK){
            // A 200 reply with a null body does nothing further and stays on this screen.
            if(response!=null){
                try{
                    JSONObject dataObj=new JSONObject(response);
                    // Every value is staged first and written by the single commit below, before
                    // NewRegister is started.
                    preferences.putString("Token",checkNull(dataObj,"SecurityToken",1));
                    preferences.putString("civilID",checkNull(dataObj,"CivilID",1));
                    preferences.putString("FullName",checkNull(dataObj,"FullName",1));
                    preferences.putString("FirstName",checkNull(dataObj,"FirstName",1));
                    preferences.putString("SecondName",checkNull(dataObj,"SecondName",1));
                    preferences.putString("ThirdName",checkNull(dataObj,"ThirdName",1));
                    preferences.putString("LastName",checkNull(dataObj,"LastName",1));
                    preferences.putString("DOB",checkNull(dataObj,"Birthdate",2));
                    preferences.putString("DOBFormatted",checkNull(dataObj,"BirthdateFormatted",1));
                    preferences.putString("DOBPlace",checkNull(dataObj,"BirthPlace",1));
                    preferences.putString("gender",checkNull(dataObj,"Gender",2));
                    preferences.putString("NationalityID",checkNull(dataObj,"NationalityID",2));
                    preferences.putString("NationalityName",checkNull(dataObj,"NationalityName",1));
                    preferences.commit();
                    Intent intent=new Intent(this, NewRegister.class);
                    startActivity(intent);
                }catch (JSONException e){
                    Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(code==HttpURLConnection.HTTP_BAD_REQUEST){
            // On 400 the response body itself is shown as the message.
            Toast.makeText(this, response, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    // Converts Arabic-Indic digits to ASCII digits
    public String replaceArabicNumbers(String original){
        // Each pattern is a single digit character with no regex metacharacters, so it matches
        // literally. ASCII digits and other text pass through unchanged, for example "١٤٢٠"
        // becomes "1420".
        return original.replaceAll("١","1").replaceAll("٢","2").replaceAll("٣","3")
                .replaceAll("٤","4").replaceAll("٥","5").replaceAll("٦","6")
                .replaceAll("٧","7").replaceAll("٨","8").replaceAll("٩","9")
                .replaceAll("٠","0");
    }
}
