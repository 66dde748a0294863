/*
 * Runs the personal-information step of a multi-step request: it shows stored identity data, lets
 * the user pick an organisation, scale and grade from server lookups, takes a save number, date
 * and place, and saves the result with Hawk under "personalObjInfo" before moving on to the
 * JopInfo step. On first start it reads the PersonalObj from Hawk, fills the views, wires the
 * listeners and starts the organisation (type 12) and location (type 4) lookups through
 * CustomTask. Every reply lands in onTaskCompleted, which builds the adapters and chains further
 * lookups: an exact organisation name starts the scale lookup (type 2), and a chosen scale starts
 * the grade lookup (type 3). Four flags track which lookups are still pending, and onNextP only
 * advances when none are. The host activity must be a NewReqMain, whose progress dots and lines
 * this step recolours.
 */
package sa.gov.dratefen.bayanati.NewReq;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import sa.gov.dratefen.bayanati.Adapters.CustomSpinner;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.LookupObj;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

/**
 * Implements onTaskComplete so each CustomTask built here with this fragment as its callback
 * reports back to onTaskCompleted, tagged with the type code it was created with.
 */
public class PersonalInfo extends Fragment implements onTaskComplete {

    TextView civilID, name, DOB, gender, nationality, DOBPlace;
    EditText saveNo,birthPlaceET;
    TextView slm_spinner_text, mrtbah_spinner_text;
    AutoCompleteTextView savePlace, gov;
    Spinner slm, mrtbah;
    LinearLayout next, cancel;
    ProgressBar PB;
    CustomTask getTask;
    MyPreferences preferences;
    BayanatiWS bayanatiWs;
    ConnectionCheck connectionCheck;
    /**
     * Set to true whenever a lookup is launched and back to false on any reply, whichever request
     * that reply belongs to.
     */
    boolean checkTask = false;
    PersonalObj personalObj;
    /**
     * scales and grades are rebuilt on each reply with a placeholder at index 0 whose id is empty;
     * data and savePlaceData are appended to from the organisation and location replies.
     */
    ArrayList<LookupObj> scales = new ArrayList<>();
    ArrayList<LookupObj> data = new ArrayList<>();
    ArrayList<LookupObj> grades = new ArrayList<>();
    ArrayList<LookupObj> savePlaceData = new ArrayList<>();
    ArrayList<String> Days = new ArrayList<>();
    ArrayList<String> month = new ArrayList<>();
    ArrayList<String> year = new ArrayList<>();
    TextView saveNoDate;
    LinearLayout saveNumberLayout,dateNumberLayout,placeNumberLayout,birthPlaceEditTextLinearLayout;
    TextView birthPlaceTextView;
    /**
     * Holds the chosen date as yyyyMMdd with ASCII digits, or an empty string when no date is set;
     * it is copied into personalObj only when the step is left.
     */
    String saveNoDateValue = "";
    RadioGroup yesOrNo;
    RadioButton yes, no;
    /**
     * fragment_start limits setup to the first onStart. flag_task1 to flag_task4 are false while
     * the type 12, 4, 2 and 3 lookups are in flight, respectively.
     */
    boolean fragment_start = true
            ,flag_task1 = true
            ,flag_task2 = true
            ,flag_task3 = true
            ,flag_task4 = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up later in init through the activity, so
        // they exist only once the fragment is started.
        return inflater.inflate(R.layout.activity_personal_info, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the fragment is kept, onStart also runs when the screen comes back to the
        // foreground; the flag stops views, listeners and lookups from being set up a second time.
        if (fragment_start){
            ((NewReqMain) getActivity()).forceRTLIfSupported();
            // init must run first: it loads personalObj from Hawk, and every call after it reads
            // that object.
            init();
            setViewsValues();
            setLiseners();
            checkNationality();
            // Keeps the soft keyboard closed when the step opens, even though it has editable
            // fields.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (ConnectionCheck.CheckConnectionStatus(getActivity())) {
                PB.setVisibility(View.VISIBLE);
                // The organisation, scale and grade inputs stay disabled until a reply arrives, so
                // no choice can be made against an empty list.
                disableORenableViews(false);
                checkTask = true;
                // Arguments are the callback, the endpoint URL, the query string, the type code
                // used to route the reply, and the token stored under "Token" (empty if none is
                // saved).
                getTask = new CustomTask(this, bayanatiWs.getDomain2() + bayanatiWs.getGetOrgs(), "?onlyActiveOrgs=true&onlyCurrentOrgs=true", 12,preferences.getString("Token", ""));
                // Each flag is cleared just before its request is launched, so onNextP refuses to
                // advance until onTaskCompleted sets it back.
                flag_task1 = false;
                getTask.execute();
                // getTask is reused for the second request; the first task has already been
                // started, so the variable only ever points at the latest one.
                getTask = new CustomTask(this,bayanatiWs.getDomain2() + bayanatiWs.getGetLocationByPur(), bayanatiWs.getGetLocationP(), 4, preferences.getString("Token", ""));
                flag_task2 = false;
                getTask.execute();
            } else {
                // With no connection, no lookups start and the flags stay true, but the
                // organisation and location lists stay empty.
                Toast.makeText(getActivity(), getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
            }
            fragment_start = false;
        }
    }
    /**
     * For any nationality id other than "1", the save number, date and place rows are hidden and
     * filled with fixed placeholder values, so these fields are never left empty for the user to
     * fill in.
     */
    void checkNationality(){
        if(!personalObj.getNationalityId().equals("1")){
            saveNumberLayout.setVisibility(View.GONE);
            dateNumberLayout.setVisibility(View.GONE);
            placeNumberLayout.setVisibility(View.GONE);
            personalObj.setSaveDate("0");
            personalObj.setSaveNo("0");
            personalObj.setSavePlace("NA");
            personalObj.setSavePlaceId("0");
        }
    }
    /**
     * Turns on or off only the three lookup-driven inputs; the text fields and radio buttons stay
     * editable while requests run.
     */
    void disableORenableViews(boolean state){
        gov.setEnabled(state);
        slm.setEnabled(state);
        mrtbah.setEnabled(state);
    }
    /**
     * Saves the step without blocking on errors: a failing checkData marks the data incomplete,
     * and otherwise it is marked complete and the job-info button is enabled. Either way the
     * object is written to Hawk.
     */
    public void backButtons() {
        if(personalObj.getNationalityId().equals("1")){
            // The date lives in saveNoDateValue, not in personalObj, until now, so it must be
            // copied in before checkData validates it.
            personalObj.setSaveDate(saveNoDateValue);
        }
        if (personalObj.checkData()) {
            personalObj.setDataStatus(false);
            if(personalObj.getNationalityId().equals("1")){
                personalObj.setSaveDate(saveNoDateValue);
            }
        } else {
            personalObj.setDataStatus(true);
            Hawk.put("jobInfoButtonStatus", true);
        }
        // Must run before the put below, because it compares against the copy already stored under
        // "personalObjInfo".
        checkGovScaleGradeChange();
        Hawk.put("personalObjInfo", personalObj);
    }
    /**
     * Called by the shared next button. A true checkData result means an error, so its message is
     * shown and the step stays open.
     */
    public void onNextP() {
        if(personalObj.getNationalityId().equals("1")){
            personalObj.setSaveDate(saveNoDateValue);
        }
        if (personalObj.checkData()) {
            Toast.makeText(getActivity(), personalObj.getErrorMsg(), Toast.LENGTH_LONG).show();
        } else {
            // Even valid input is held back while any lookup is pending, so the saved object never
            // mixes in values from a list that has not finished loading.
            if (flag_task1 && flag_task2 && flag_task3 && flag_task4){
                personalObj.setDataStatus(true);
                checkGovScaleGradeChange();
                Hawk.put("personalObjInfo", personalObj);
                Hawk.put("jobInfoButtonStatus", true);
                ((NewReqMain) getActivity()).complete_dot(((NewReqMain) getActivity()).personalInfo);
                ((NewReqMain) getActivity()).complete_line(((NewReqMain) getActivity()).personalJobInfoLine);
                ((NewReqMain) getActivity()).current_dot(((NewReqMain) getActivity()).jobInfo);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new JopInfo()).commit();
            }else{
                Toast.makeText(getActivity(), getString(R.string.data_load), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Looks views up through the activity rather than getView(); next and back belong to the
     * NewReqMain layout shared by all steps.
     */
    void  init(){

        saveNo = (EditText) getActivity().findViewById(R.id.saveNoInput);
        civilID = (TextView) getActivity().findViewById(R.id.civilIdPI);
        name = (TextView) getActivity().findViewById(R.id.namePI);
        DOB = (TextView) getActivity().findViewById(R.id.DOBPI);
        DOBPlace = (TextView) getActivity().findViewById(R.id.DOBPlacePI);
        gender = (TextView) getActivity().findViewById(R.id.genderPI);
        nationality = (TextView) getActivity().findViewById(R.id.nationalityPI);
        savePlace = (AutoCompleteTextView) getActivity().findViewById(R.id.savePlacePI);
        gov = (AutoCompleteTextView) getActivity().findViewById(R.id.govPI);
        slm = (Spinner) getActivity().findViewById(R.id.slmPI);
        slm_spinner_text = (TextView) getActivity().findViewById(R.id.slm_spinner_text);
        mrtbah = (Spinner) getActivity().findViewById(R.id.mrtbahPI);
        mrtbah_spinner_text = (TextView) getActivity().findViewById(R.id.mrtbah_spinner_text);
        next = (LinearLayout) ((NewReqMain) getActivity()).findViewById(R.id.next);
        cancel = (LinearLayout) ((NewReqMain) getActivity()).findViewById(R.id.back);
        // The back control is hidden because this is the first step.
        cancel.setVisibility(View.INVISIBLE);
        PB = (ProgressBar) getActivity().findViewById(R.id.PBPI);
        saveNumberLayout = (LinearLayout)getActivity().findViewById(R.id.saveNumberLayout);
        dateNumberLayout = (LinearLayout)getActivity().findViewById(R.id.dateNumberLayout);
        placeNumberLayout = (LinearLayout)getActivity().findViewById(R.id.placeNumberLayout);

        birthPlaceTextView = (TextView)getActivity().findViewById(R.id.birthPlaceTV);
        birthPlaceEditTextLinearLayout = (LinearLayout)getActivity().findViewById(R.id.birthPlaceET);
        birthPlaceET = (EditText)getActivity().findViewById(R.id.birthPlacePI);

        saveNoDate = (TextView) getActivity().findViewById(R.id.saveNoDate);
        yesOrNo = (RadioGroup) getActivity().findViewById(R.id.yesOrNo);
        yes = (RadioButton) getActivity().findViewById(R.id.yesRaidoButton);
        no = (RadioButton) getActivity().findViewById(R.id.noRaidoButton);
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
        // Hawk must be initialised before the get below; if nothing is stored under
        // "personalObjInfo", personalObj stays null and the calls that follow in onStart would
        // fail.
        Hawk.init(getActivity()).build();
        personalObj = Hawk.get("personalObjInfo");
        // Applies one custom font asset to the editable fields and the radio buttons; the
        // read-only labels keep their layout font.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE SS Two Light.otf");
        saveNo.setTypeface(font);
        savePlace.setTypeface(font);
        gov.setTypeface(font);
        birthPlaceET.setTypeface(font);
        yes.setTypeface(font);
        no.setTypeface(font);

    }
    /**
     * Opens a dialog with three number pickers for day, month and year on the Umm al-Qura
     * calendar. Confirming stores the date, and the other button clears it.
     */
    public void pick_date(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_picker);
        final NumberPicker datePicker = (NumberPicker) dialog.findViewById(R.id.datePicker);
        datePicker.setMinValue(1);
        // Days run from 1 to 30 for every month, and both day and month are shown with two digits.
        datePicker.setMaxValue(30);
        datePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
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
        int yearAsInt = 0;
        // The year range is the current Umm al-Qura year and the 100 years before it; if reading
        // the year throws, it falls back to 0, giving a range of -100 to 0.
        UmmalquraCalendar cal = new UmmalquraCalendar();
        try {
            yearAsInt = cal.get(cal.YEAR);
        }catch(Exception e) {
            yearAsInt = 0;
        }
        yearPicker.setMinValue(yearAsInt-100);
        yearPicker.setMaxValue(yearAsInt);
// A stored value is split by position as yyyyMMdd (four, two and two characters), so it must be at
// least eight characters of ASCII digits for parseInt. With no stored value only the year is
// preset, to the current year.
if(!saveNoDateValue.isEmpty()){
    yearPicker.setValue(Integer.parseInt(saveNoDateValue.substring(0, 4)));
    monthPicker.setValue(Integer.parseInt(saveNoDateValue.substring(4, 6)));
    datePicker.setValue(Integer.parseInt(saveNoDateValue.substring(6, 8)));
}else{
    yearPicker.setValue(yearAsInt);

}


        RelativeLayout yes = (RelativeLayout) dialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows year/MM/dd. Formatting with %02d can yield locale digits, so
                // these are mapped back to ASCII.
                saveNoDate.setText(yearPicker.getValue()+"/"+replaceArabicNumbers( String.format("%02d",monthPicker.getValue()))+"/"+replaceArabicNumbers(String.format("%02d",datePicker.getValue())));
                // The stored value joins the same parts without separators, giving the
                // eight-character yyyyMMdd form that pick_date and setDates parse later.
                saveNoDateValue = yearPicker.getValue()+String.format("%02d",monthPicker.getValue())+String.format("%02d",datePicker.getValue());
                saveNoDateValue = replaceArabicNumbers(saveNoDateValue);
                dialog.dismiss();
            }
        });
        RelativeLayout no = (RelativeLayout) dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the date instead of keeping the previous one.
                saveNoDate.setText("");
                saveNoDateValue = "";
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Binds the next button, the special-needs radio group, the date label and the two free-text
     * fields. Each one writes straight into personalObj.
     */
    void setLiseners() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextP();
            }
        });
        yesOrNo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Special needs is stored as the string "true" or "false", which setViewsValues
                // compares against when it restores the radio buttons.
                if (checkedId == R.id.yesRaidoButton) {
                    personalObj.setSpecialNeeded("true");
                }
                if (checkedId == R.id.noRaidoButton) {
                    personalObj.setSpecialNeeded("false");

                }
            }
        });

        saveNoDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick_date();
            }
        });

        saveNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // Both branches store exactly what was typed; an empty field stores an empty
                // string.
                if (!input.isEmpty()) {
                        personalObj.setSaveNo(input);
                } else {
                    personalObj.setSaveNo("");
                }

            }
        });

        birthPlaceET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (!input.isEmpty()) {
                    personalObj.setDOBPlace(input);
                } else {
                    personalObj.setDOBPlace("");
                }

            }
        });
    }

    /**
     * Fills the views from personalObj. For a stored organisation id it also restarts the scale
     * lookup, so the saved scale and grade can be reselected once their lists arrive.
     */
    void setViewsValues() {
        civilID.setText(personalObj.getCivilID());
        name.setText(personalObj.getName());
        // An eight-character date is shown as "yyyy / MM / dd"; any other length is shown as
        // stored.
        if(personalObj.getDOB().length()==8){
            DOB.setText(personalObj.getDOB().substring(0,4)+" / "+personalObj.getDOB().substring(4,6)+" / "+personalObj.getDOB().substring(6,8));
        }else{
            DOB.setText(personalObj.getDOB());
        }
        // When a birth place is needed, an editable field replaces the read-only label and starts
        // with any stored value.
        if(personalObj.getNeedBirthPlace()){
            birthPlaceEditTextLinearLayout.setVisibility(View.VISIBLE);
            birthPlaceTextView.setVisibility(View.INVISIBLE);
            DOBPlace.setVisibility(View.INVISIBLE);
            birthPlaceET.setText(personalObj.getDOBPlace());
        }else{
            birthPlaceEditTextLinearLayout.setVisibility(View.GONE);
            birthPlaceTextView.setVisibility(View.VISIBLE);
            DOBPlace.setText(personalObj.getDOBPlace());
        }
        // Gender id "1" shows one fixed label, and any other value shows the other.
        if (personalObj.getGeneder().equals("1")) {
            gender.setText("ذكر");
        } else {
            gender.setText("أنثى");

        }
        nationality.setText(personalObj.getNationality());
        savePlace.setText(personalObj.getSavePlace());
        saveNo.setText(personalObj.getSaveNo());
        setDates();
        // Setting the organisation text here does not start a lookup: the gov watcher is only
        // attached after the organisation list arrives.
        gov.setText(personalObj.getGov());
        // With no stored answer, neither radio button is checked.
        if(personalObj.isSpecialNeeded() != null) {
            if (personalObj.isSpecialNeeded().equals("true")) {
                yes.setChecked(true);
            } else {
                no.setChecked(true);
            }
        }
        if(!personalObj.getGovId().isEmpty()) {
            PB.setVisibility(View.VISIBLE);
            disableORenableViews(false);
            checkTask = true;
            // The scale query is built from a base parameter string, the organisation id, and
            // "&isCurrent=true"; the reply comes back as type 2.
            getTask = new CustomTask(this, bayanatiWs.getDomain2() + bayanatiWs.getGetScales(), bayanatiWs.getGetScalesParamter() + personalObj.getGovId() + "&isCurrent=true", 2, preferences.getString("Token", ""));
            flag_task3 = false;
            getTask.execute();
        }
    }

    @Override
    public void onTaskCompleted(String response, int code, int type) {
        // A step left by a dot while its lookups load is no longer attached: their replies are dropped.
        if (!isAdded())
            return;
        // Runs for every other reply, whatever its type or status code.
        PB.setVisibility(View.GONE);
        // Re-enables the inputs and hides the bar on the first reply, even if the other startup
        // lookup is still pending.
        disableORenableViews(true);
        checkTask = false;
        // Sets the matching flag back to true on any reply, success or failure, so a failed lookup
        // does not block onNextP forever.
        if(type ==12 )
            flag_task1 = true;
        if (type == 4)
            flag_task2 = true;
        if (type == 2)
            flag_task3 = true;
        if (type == 3)
            flag_task4 = true;

        if(code == 200){
        if (response != null ){
        // Organisation reply: a JSON array of objects with OrgName and OrgID. Entries whose name
        // reads back as "null" are skipped, and the numeric id is kept as a string.
        if(type==12) {
            try {
                flag_task1 = true;
                JSONArray dataArray = new JSONArray(response);
                for (int i = 0; i < dataArray.length(); i++) {
                    if (!dataArray.getJSONObject(i).getString("OrgName").equals("null")) {
                        data.add(new LookupObj(dataArray.getJSONObject(i).getString("OrgName"), dataArray.getJSONObject(i).getInt("OrgID") + ""));
                    }
                }
                ArrayAdapter<LookupObj> govAdapter = new ArrayAdapter<LookupObj>(getActivity(), R.layout.custom_spin_item, R.id.itemTitleTVCustomSpin, data);
                govAdapter.setDropDownViewResource(R.layout.custom_spinner);
                // A threshold of 1 starts suggesting after one typed character; tapping the field
                // also opens the full list.
                gov.setThreshold(1);
                gov.setAdapter(govAdapter);

                gov.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gov.showDropDown();
                    }
                });


                gov.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String input = s.toString();
                        // Names longer than 50 characters are shown at size 10 and others at 12,
                        // so long organisation names fit.
                        if(s.length()>50){
                            gov.setTextSize(10);
                        }else{
                            gov.setTextSize(12);

                        }
                        // Text that matches an organisation exactly starts the scale lookup
                        // through matchGov. Any other non-empty text drops the scale and grade
                        // lists and clears their stored values. Empty text changes nothing.
                        if(!input.isEmpty()) {
                            boolean status = matchGov(input);
                            if(!status){
                                scales.clear();
                                grades.clear();
                                slm.setAdapter(null);
                                slm_spinner_text.setVisibility(View.VISIBLE);
                                mrtbah.setAdapter(null);
                                mrtbah_spinner_text.setVisibility(View.VISIBLE);
                                personalObj.resetScalesValues();

                            }
                        }
                    }
                });
            } catch (JSONException e) {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();

            }
        }else{
        if (type == 2) {

                try {
                    flag_task3 = true;
                    // Scale reply: a new list is built with the placeholder first, so list
                    // position equals spinner position.
                    scales = new ArrayList<>();
                    slm_spinner_text.setVisibility(View.GONE);

                    scales.add(new LookupObj(getString(R.string.select_scale), ""));
                    JSONArray dataArray = new JSONArray(response);
                    for (int i = 0; i < dataArray.length(); i++) {
                        if (!dataArray.getJSONObject(i).getString("ScaleName").equals("null")) {
                            scales.add(new LookupObj(dataArray.getJSONObject(i).getString("ScaleName"), dataArray.getJSONObject(i).getInt("ScaleID") + ""));
                        }
                    }
                    CustomSpinner adapter = new CustomSpinner(getActivity(), R.layout.custom_spinner_title, R.id.dgreeRightTitle, scales);
                    adapter.setDropDownViewResource(R.layout.custom_spinner);
                    slm.setAdapter(adapter);
                    slm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int pos, long id) {
                            // Position 0 is the placeholder. Any other choice stores the scale and
                            // starts the grade lookup for its id as type 3. Choosing the
                            // placeholder clears the scale and the whole grade selection.
                            if (pos != 0) {
                                personalObj.setScaleId(scales.get(pos).getId());
                                personalObj.setScale(scales.get(pos).getName());
                                PB.setVisibility(View.VISIBLE);
                                disableORenableViews( false);
                                checkTask = true;
                                getTask = new CustomTask(PersonalInfo.this, bayanatiWs.getDomain2() + bayanatiWs.getGetGrades(), bayanatiWs.getGetGradeP() + scales.get(pos).getId() + "&isCurrent=true", 3,preferences.getString("Token", ""));
                                flag_task4 = false;
                                getTask.execute();
                            } else {
                                personalObj.setScaleId("");
                                personalObj.setScale("");
                                grades.clear();
                                mrtbah.setAdapter(null);
                                mrtbah_spinner_text.setVisibility(View.VISIBLE);
                                personalObj.setGrade("");
                                personalObj.setGradeId("");

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Reselects a stored scale by name; the selection listener then loads its
                    // grades as if the user had picked it.
                    setSelectedScale();
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            } else if (type == 3) {
                try {
                    flag_task4 = true;

                    // Grade reply: the same pattern as scales, except GradeID is read as a string
                    // rather than an int.
                    grades = new ArrayList<>();
                    mrtbah_spinner_text.setVisibility(View.GONE);

                    grades.add(new LookupObj(getString(R.string.select_grade), ""));

                    JSONArray dataArray = new JSONArray(response);
                    for (int i = 0; i < dataArray.length(); i++) {
                        if (!dataArray.getJSONObject(i).getString("GradeName").equals("null")) {
                            grades.add(new LookupObj(dataArray.getJSONObject(i).getString("GradeName"), dataArray.getJSONObject(i).getString("GradeID") + ""));
                        }
                    }
                    CustomSpinner adapter = new CustomSpinner(getActivity(), R.layout.custom_spinner_title, R.id.dgreeRightTitle, grades);
                    adapter.setDropDownViewResource(R.layout.custom_spinner);
                    mrtbah.setAdapter(adapter);
                    mrtbah.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int pos, long id) {

                            if (pos != 0) {
                                personalObj.setGrade(grades.get(pos).getName());
                                personalObj.setGradeId(grades.get(pos).getId());

                            } else {
                                personalObj.setGrade("");
                                personalObj.setGradeId("");

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Reselects a stored grade by name once its list is in place; with no match
                    // the placeholder stays selected.
                    setSelectedGrade();
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();

                }
            }
        else if (type == 4) {
            try {
                flag_task2 = true;
                JSONArray dataArray = new JSONArray(response);
                for (int i = 0; i < dataArray.length(); i++) {
                    // Location reply: it fills savePlaceData, which matchSavePlace searches by
                    // exact name.
                    if (!dataArray.getJSONObject(i).getString("LocationName").equals("null")) {
                        savePlaceData.add(new LookupObj(dataArray.getJSONObject(i).getString("LocationName"), dataArray.getJSONObject(i).getString("LocationID") + ""));
                    }
                }
                ArrayAdapter<LookupObj> savePlacesAdapter = new ArrayAdapter<LookupObj>(getActivity(), R.layout.custom_spin_item, R.id.itemTitleTVCustomSpin, savePlaceData);

                savePlacesAdapter.setDropDownViewResource(R.layout.custom_spinner);
                savePlace.setThreshold(1);
                savePlace.setAdapter(savePlacesAdapter);


                savePlace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        savePlace.showDropDown();
                    }
                });

                savePlace.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String input = s.toString();
                        // An exact match stores the place and hides the keyboard. Any other
                        // non-empty text clears the stored place and id, so a partial name is
                        // never saved.
                        if (!input.isEmpty()) {
                            boolean status = matchSavePlace(input);
                            if (!status) {
                                personalObj.setSavePlaceId("");
                                personalObj.setSavePlace("");
                            } else {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        }
    }
        }
        else{
            Toast.makeText(getActivity(),getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }else if(code == 401){
        // A 401 opens the login screen and shows a fixed message; this fragment stays where it is.
        Intent intent = new Intent(getActivity(), Login_UI.class);
        startActivity(intent);
        Toast.makeText(getActivity(),"انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
    }else{
        Toast.makeText(getActivity(),getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
    }

    /**
     * Searches the loaded organisations for an exact name match and stops at the first one. It
     * stores the name and id, starts the type 2 scale lookup, and returns true. With no match, or
     * no organisations loaded yet, it returns false and changes nothing.
     */
    boolean matchGov(String org) {
        boolean returnValue = false;
        for (int i = 0; i < data.size(); i++) {
            if (org.equals(data.get(i).getName())) {
                personalObj.setGov(data.get(i).getName());
                personalObj.setGovId(data.get(i).getId());
                PB.setVisibility(View.VISIBLE);
                disableORenableViews(false);
                checkTask = true;
                getTask = new CustomTask(this, bayanatiWs.getDomain2() + bayanatiWs.getGetScales(), bayanatiWs.getGetScalesParamter() + data.get(i).getId() + "&isCurrent=true", 2,preferences.getString("Token", ""));
                flag_task3 = false;
                getTask.execute();
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Searches the loaded locations in the same way, but starts no request. The caller clears the
     * stored place when this returns false.
     */
    boolean matchSavePlace(String savePlace) {
        boolean returnValue = false;
        for (int i = 0; i < savePlaceData.size(); i++) {
            if (savePlace.equals(savePlaceData.get(i).getName())) {
                personalObj.setSavePlace(savePlaceData.get(i).getName());
                personalObj.setSavePlaceId(savePlaceData.get(i).getId());
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }


    /**
     * Restores the chosen date only for nationality id "1" with a non-empty stored value; for
     * other nationalities saveNoDateValue stays empty.
     */
    void setDates(){
        if (!personalObj.getSaveDate().isEmpty() && personalObj.getNationalityId().equals("1")) {
            saveNoDateValue = personalObj.getSaveDate();
            if(personalObj.getSaveDate().length()==8){
                saveNoDate.setText(personalObj.getSaveDate().substring(0,4)+" / "+personalObj.getSaveDate().substring(4,6)+" / "+personalObj.getSaveDate().substring(6,8));
            }else{
                saveNoDate.setText(personalObj.getSaveDate());
            }
        }
    }

    /**
     * Compares by display name, not id, and selects the first match; an empty stored scale leaves
     * the placeholder selected.
     */
    void setSelectedScale() {
        if(!personalObj.getScale().isEmpty()) {
            for (int i = 0; i < scales.size(); i++) {
                if (scales.get(i).getName().equals(personalObj.getScale())) {
                    slm.setSelection(i);
                    break;
                }
            }
        }
    }

    void setSelectedGrade() {
        if(!personalObj.getGrade().isEmpty()) {
            for (int i = 0; i < grades.size(); i++) {
                if (grades.get(i).getName().equals(personalObj.getGrade())) {
                    mrtbah.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Runs only when job data is already stored under "jobObj". If the organisation, scale or
     * grade id differs from the last saved personal data, it deletes that job data and greys the
     * job-info dot and both connecting lines, so the later steps must be filled in again.
     */
    void checkGovScaleGradeChange(){
        //this function check if the user change his government or his scale or his grade if it is change then delete the data of the job info, job qual info
        if(Hawk.contains("jobObj")){
            PersonalObj storedPersonalObj = Hawk.get("personalObjInfo");
            if(!personalObj.getGovId().equals(storedPersonalObj.getGovId()) || !personalObj.getScaleId().equals(storedPersonalObj.getScaleId()) || !personalObj.getGradeId().equals(storedPersonalObj.getGradeId())){
                Hawk.delete("jobObj");
                ((NewReqMain) getActivity()).grey_dot(((NewReqMain) getActivity()).jobInfo);
                ((NewReqMain) getActivity()).grey_line(((NewReqMain) getActivity()).personalJobInfoLine);
                ((NewReqMain) getActivity()).grey_line(((NewReqMain) getActivity()).jobQualInfoLine);
            }
        }
    }



    /**
     * Returns the index of the last item equal to myString, or 0 when none is. The comparison uses
     * the item's own equals against a String, so it only matches items that compare equal to plain
     * strings.
     */
    public int getIndexOfSpinner(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Replaces each Arabic-Indic digit with its ASCII digit and leaves every other character as it
     * is. The date code depends on this before it parses or stores values.
     */
    public String replaceArabicNumbers (String original){
        original = original.replaceAll("١", "1");
        original = original.replaceAll("٢", "2");
        original = original.replaceAll("٣", "3");
        original = original.replaceAll("٤", "4");
        original = original.replaceAll("٥", "5");
        original = original.replaceAll("٦", "6");
        original = original.replaceAll("٧", "7");
        original = original.replaceAll("٨", "8");
        original = original.replaceAll("٩", "9");
        original = original.replaceAll("٠", "0");

        return original;
    }
}
