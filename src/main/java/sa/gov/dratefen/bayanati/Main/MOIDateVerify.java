/*
 * Lets the user pick a Hijri birth date from three number pickers in a dialog and send it to a web
 * service for verification. The chosen date is kept in DOB as an eight-digit yyyyMMdd string.
 * verifyDate starts a CustomTask with that string and the stored token, and the reply comes back
 * through onTaskCompleted. On success, the date is written into the Hawk-stored person objects and
 * the preferences, and the user moves on to mobile checking or the main window; a 401 sends them
 * back to login. checkTask marks a request in flight so onDestroy can cancel it.
 */
package sa.gov.dratefen.bayanati.Main;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class MOIDateVerify extends BaseActivity implements onTaskComplete {
    TextView date_value;
    RelativeLayout save;

    BayanatiWS bayanatiWS;
    PersonalObj personalObj;
    /**
     * Empty means no date is chosen. Only the dialog's yes button fills it, with ASCII digits such
     * as "14200305" for 1420/03/05, and pick_date reads those fixed positions back.
     */
    String DOB = "";
    ProgressBar PB;
    CustomTask verifyDateTask;
    /**
     * True from the start of a request until onTaskCompleted runs.
     */
    boolean checkTask = false;
    ConnectionCheck connectionCheck;
    MyPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moi_date_verify);

        forceRTLIfSupported();
        initBack(View.VISIBLE);
        setBack(this);
        setTitle("تأكيد تاريخ الميلاد");
        //Init variables
        init();
    }

    void init() {
        date_value = (TextView) findViewById(R.id.dateValue);
        save = (RelativeLayout) findViewById(R.id.verifyDateButton);
        PB = (ProgressBar) findViewById(R.id.MOIDateVerifyPB);
        bayanatiWS = new BayanatiWS();
        connectionCheck = new ConnectionCheck();
        // Hawk must be initialised here before onTaskCompleted reads and writes the person
        // objects.
        Hawk.init(this).build();
        // These preferences supply the Token for the request and hold the DOB and IsMobileVerified
        // values used after a reply.
        preferences = MyPreferences.getInstance(this, getString(R.string.data_ws));
    }

    public void verifyDate(View view) {
        // A request is never sent without a date.
        if (DOB.isEmpty()) {
            Toast.makeText(this, getString(R.string.DOB_msg), Toast.LENGTH_LONG).show();
        } else if (connectionCheck.CheckConnectionStatus(this)) {
            PB.setVisibility(View.VISIBLE);
            // The button stays disabled while the task runs, so a second tap cannot start another
            // request.
            disableORenableViews(false);
            checkTask = true;
            checkTask = true;
            // The URL, the date string, the number 55 and the saved token (or an empty string if
            // none is stored) are handed to CustomTask, which reports back to this activity.
            verifyDateTask = new CustomTask(this, bayanatiWS.getDomain6() + bayanatiWS
                    .getMOIDateVerify(), DOB,
                    55, preferences.getString("Token", ""));
            verifyDateTask.execute();
        } else {
            Toast.makeText(this, "الرجاء التأكد من الإتصال بالإنترنت", Toast.LENGTH_LONG)
                    .show();
        }
    }

    void disableORenableViews(boolean state) {
        date_value.setEnabled(state);
        save.setEnabled(state);
    }

    public void pick_date(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_picker);

        final NumberPicker datePicker = (NumberPicker) dialog.findViewById(R.id.datePicker);
        // The day range is 1 to 30 whatever month is selected.
        datePicker.setMinValue(1);
        datePicker.setMaxValue(30);
        datePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // Pads the shown value to two digits, so 5 appears as "05".
                return String.format("%02d", i);
            }
        });
        final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.monthPicker);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });
        final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.yearPicker);
        UmmalquraCalendar cal = new UmmalquraCalendar();
        int yearAsInt = 0;
        try {
            // If reading the year throws, yearAsInt stays 0.
            yearAsInt = cal.get(UmmalquraCalendar.YEAR);
        } catch (Exception ignored) {
        }

        // The allowed years run from 100 to 15 years before the current Umm al-Qura year; for
        // example, 1445 gives 1345 to 1430.
        yearPicker.setMinValue(yearAsInt - 100);
        yearPicker.setMaxValue(yearAsInt - 15);
        if (!DOB.isEmpty()) {
            // This slices the fixed yyyyMMdd layout: "14200305" gives year 1420, month 3 and day
            // 5. It relies on DOB holding only ASCII digits.
            yearPicker.setValue(Integer.parseInt(DOB.substring(0, 4)));
            monthPicker.setValue(Integer.parseInt(DOB.substring(4, 6)));
            datePicker.setValue(Integer.parseInt(DOB.substring(6, 8)));
        } else {
            // With no earlier choice, the newest allowed year is preselected.
            yearPicker.setValue(yearAsInt - 15);
        }

        //Pick_Date, if the user selects yes then the date will be saved in the DOB variable
        RelativeLayout yes = (RelativeLayout) dialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show the selected date and save it in the DOB variable
                date_value.setText(yearPicker.getValue() + "/" + replaceArabicNumbers(String.format("%02d", monthPicker.getValue())) + "/" + replaceArabicNumbers(String.format("%02d", datePicker.getValue())));
                // String.format follows the default locale and may emit Arabic-Indic digits, so
                // the next line converts them; without that, parseInt and the server could receive
                // non-ASCII digits.
                DOB = yearPicker.getValue() + String.format("%02d", monthPicker.getValue()) + String.format("%02d", datePicker.getValue());
                DOB = replaceArabicNumbers(DOB);
                dialog.dismiss();
            }
        });
        RelativeLayout no = (RelativeLayout) dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Return DOB to empty
                date_value.setText("");
                // Cancelling also drops any earlier choice, so verifyDate refuses until a date is
                // picked again.
                DOB = "";
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // verifyDateTask is only set once a request has started, so the flag guards the cancel.
        // Cancelling stops a result from arriving after the screen is gone; while it is only
        // paused or stopped, the result still arrives and is handled.
        if (checkTask)
            verifyDateTask.cancel(true);
    }

    @Override
    public void onTaskCompleted(String response, int code, int Type) {
        // The UI is restored before branching, so every response code re-enables the controls.
        PB.setVisibility(View.GONE);
        disableORenableViews(true);
        checkTask = false;
        if (code == 200) {
            if (response != null) {
                Toast.makeText(this, response, Toast.LENGTH_LONG).show();
                // The main object is updated first. The backup object is then read, given the
                // date, and stored under both personalObjInfo and personalObjInfoBackup, so those
                // two keys end up with the same data.
                personalObj = Hawk.get("personalObj");
                personalObj.setDOB(DOB);
                Hawk.put("personalObj", personalObj);
                personalObj = Hawk.get("personalObjInfoBackup");
                personalObj.setDOB(DOB);
                Hawk.put("personalObjInfo", personalObj);
                Hawk.put("personalObjInfoBackup", personalObj);
                preferences.putString("DOB", DOB);
                preferences.commit();
                // Only the exact value "No" leads to CheckMobileNo; a missing value reads as ""
                // and leads to MainWindow.
                if (preferences.getString("IsMobileVerified", "").equals("No")) {
                    Intent intent = new Intent(this, CheckMobileNo.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, MainWindow.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        } else if (code == 400) {
            Toast.makeText(this, response, Toast.LENGTH_LONG).show();
        } else if (code == 401) {
            Intent intent = new Intent(this, Login_UI.class);
            // CLEAR_TOP together with finish removes this screen, so the user lands on a fresh
            // login.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Toast.makeText(this, "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each Arabic-Indic digit is mapped to its ASCII digit and all other characters are left as
     * they are. For example, "١٤٢٠" becomes "1420". These digits carry no special meaning as regex
     * patterns, so replaceAll acts as a plain replace.
     */
    public String replaceArabicNumbers(String original) {
        return original.replaceAll("١", "1")
                .replaceAll("٢", "2")
                .replaceAll("٣", "3")
                .replaceAll("٤", "4")
                .replaceAll("٥", "5")
                .replaceAll("٦", "6")
                .replaceAll("٧", "7")
                .replaceAll("٨", "8")
                .replaceAll("٩", "9")
                .replaceAll("٠", "0");
    }
}
