/*
 * Drives the job-information step of a multi-step request wizard hosted by NewReqMain, filling a
 * JobObj from server lookups or from a copy saved in Hawk. On its first start the fragment wires
 * up its views, then fires up to five CustomTask requests whose replies all come back through
 * onTaskCompleted, told apart by a type code (9 employee record, 1 organisations, 2 grade steps, 3
 * job titles, 4 work places). Each request clears one flag_task field and its reply sets it again;
 * the progress bar, the Next button and the Back button wait until all five are set. Next and Back
 * write the JobObj back to Hawk, update the wizard's dots and lines, and replace this fragment
 * with the neighbouring step.
 */
package sa.gov.dratefen.bayanati.NewReq;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Adapters.CustomSpinner;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.CustomSpinner.KeyPairBoolData;
import sa.gov.dratefen.bayanati.CustomSpinner.MultiSpinnerSearch;
import sa.gov.dratefen.bayanati.CustomSpinner.SpinnerListener;
import sa.gov.dratefen.bayanati.DataModel.JobObj;
import sa.gov.dratefen.bayanati.DataModel.LookupObj;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

/**
 * Implements onTaskComplete so that every CustomTask started here reports to onTaskCompleted with
 * its HTTP code and the type number it was built with.
 */
public class JopInfo extends Fragment implements onTaskComplete {

    TextView mrtbahTV,degree_spinner_text,govTV,slmTV,hireDate,startDate,hintMsg;
    Spinner degree,working;
    LinearLayout back,next,prevouisArea,admin_work_place;
    MultiSpinnerSearch prevouisGov;
    AutoCompleteTextView jobTitle;
    ProgressBar PB;
    CustomTask getTask;
    MyPreferences preferences;
    ConnectionCheck connectionCheck;
    PersonalObj personalObj;
    BayanatiWS bayanatiWs;
    JobObj jobObj;
    /**
     * Tells pick_date and its dialog buttons which date is being edited: true for the hire date,
     * false for the start date.
     */
    boolean isHireDate;
    /**
     * Dates as eight ASCII digits, year then two-digit month and day, for example 14400307; an
     * empty string means no date is chosen yet.
     */
    String startDateValue = "",hireDateValue = "";
    /**
     * Set to true when the requests go out and to false by the first reply that arrives; no other
     * code shown reads it.
     */
    boolean checkTask = false;
    ArrayList<LookupObj> workingStatus;
    /**
     * Lookup lists filled from server replies; each list is only appended to, and is built once
     * because onStart loads only on the first start.
     */
    ArrayList<LookupObj> govData = new ArrayList<>(),gradeSteps = new ArrayList<>(),jobTitlesArray = new ArrayList<>(),jobWorkPlaceArray = new ArrayList<>();
    RadioGroup yesOrNo;
    RadioButton yes,no;
    /**
     * Backing items of the multi-select organisation spinner; the spinner and the radio listener
     * in init both change the selected flag of these same objects.
     */
    final List<KeyPairBoolData> previousGovItems = new ArrayList<>();
    AutoCompleteTextView work_place;
    TextView job_work_place_star;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_jop_info, container, false);
    }
    /**
     * Cleared at the end of the first onStart, so coming back to the foreground neither rebuilds
     * the views nor requests the lookups again.
     */
    boolean fragment_start = true;
    /**
     * One flag per request: flag_task1 for type 9, flag_task2 for type 1, flag_task3 for type 2,
     * flag_task4 for type 3 and flag_task5 for type 4. False means that request is still pending.
     */
    boolean flag_task1=true;
    boolean flag_task2=true;
    boolean flag_task3=true;
    boolean flag_task4=true;
    boolean flag_task5=true;

    @Override
    public void onStart() {
        super.onStart();

        // init must run before setWorkingSpinner, because the working spinner and jobObj it uses
        // are assigned in init; setWorkingSpinner must in turn run before the restore path, which
        // selects a status from workingStatus.
        if(fragment_start)
        {
            ((NewReqMain) getActivity()).forceRTLIfSupported();
            init();
            setWorkingSpinner();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // With no connection only a toast is shown; no request is sent, so every flag stays
            // true and the lookups and spinners stay empty.
            if(connectionCheck.CheckConnectionStatus(getActivity()))
            {
                PB.setVisibility(View.VISIBLE);
                // The step spinner, job title and work place stay disabled until the type 2, 3 and
                // 4 replies switch them back on.
                disableORenableViews(false);
                checkTask = true;
                // The employee record is fetched only when no JobObj was saved before; otherwise
                // the saved object is shown and flag_task1 keeps its default true.
                if (!Hawk.contains("jobObj"))
                {
                    // Type 9 request for the employee record, keyed by civil id, organisation,
                    // scale and grade taken from the personal step's object.
                    getTask = new CustomTask(this, bayanatiWs.getDomain3()+bayanatiWs.getGetEmployee(), bayanatiWs.getEmployeeInput(personalObj.getCivilID(),personalObj.getGovId(),personalObj.getScaleId(),personalObj.getGradeId()), 9, preferences.getString("Token", ""));
                    flag_task1=false;
                    getTask.execute();
                }
                else
                {
                    // Restore path: fields are copied from the saved object. The dates go in
                    // before the status, and previous services is applied last so that its radio
                    // button shows.
                    jobObj = Hawk.get("jobObj");
                    hintMsg.setText(jobObj.getHintMsg());
                    work_place.setText(jobObj.getJobAdminWorkPlace());
                    setDates();
                    setSelectedEmpStatus();
                    jobTitle.setText(jobObj.getJobTitle());
                    setPreviousGov();
                }

                // Each getTask assignment makes a new task object that runs on its own, so reusing
                // the field does not cancel the earlier requests; their replies can arrive in any
                // order.
                getTask = new CustomTask(this, bayanatiWs.getDomain3()+bayanatiWs.get_org_job_locations(), personalObj.getGovId(), 4, preferences.getString("Token", ""));
                flag_task5=false;
                getTask.execute();

                // Type 1 asks for all organisations with an empty parameter; the reply fills the
                // previous-organisations multi-select.
                getTask = new CustomTask(this, bayanatiWs.getDomain2()+bayanatiWs.getGetOrgs(), "", 1, preferences.getString("Token", ""));
                flag_task2=false;
                getTask.execute();

                // Type 2 asks for the steps of the employee's grade; the reply fills the step
                // spinner.
                getTask = new CustomTask(this, bayanatiWs.getDomain2()+bayanatiWs.getGetSteps()+bayanatiWs.getGetStepsP(), personalObj.getGradeId(), 2, preferences.getString("Token", ""));
                flag_task3=false;
                getTask.execute();

                // Type 3 asks for the job titles of the employee's organisation; the reply fills
                // the job title autocomplete.
                getTask = new CustomTask(this, bayanatiWs.getDomain2()+bayanatiWs.getGetOrgJobTitle()+bayanatiWs.getGetScalesParamter(), personalObj.getGovId(), 3, preferences.getString("Token", ""));
                flag_task4=false;
                getTask.execute();

            }
            else
            {
                Toast.makeText(getActivity(),getString(R.string.internet_error_msg),Toast.LENGTH_LONG).show();
            }

            // Cleared on both paths, so a start with no connection is not retried on later starts.
            fragment_start = false;
        }
    }

    /**
     * The only caller passes false; each of these views is switched back on by its own lookup
     * reply, and a type 4 reply with no work places leaves the work place disabled.
     */
    void disableORenableViews(boolean state)
    {
        degree.setEnabled(state);
        jobTitle.setEnabled(state);
        work_place.setEnabled(state);
    }
    /**
     * Copies the picked dates into jobObj before validating, because pick_date keeps them only in
     * the fragment's fields.
     */
    public void onNextJ() {
        jobObj.setHireDate(hireDateValue);
        jobObj.setStartDate(startDateValue);

        // checkData returns true when something is wrong, and getErrorMsg then holds the text
        // shown to the user.
        if(jobObj.checkData())
        {
            Toast.makeText(getActivity(),jobObj.getErrorMsg(),Toast.LENGTH_LONG).show();
        }
        else
        {
            // Even valid data is not saved while any lookup is still pending; the user gets a
            // loading message and stays on this step.
            if(flag_task1 && flag_task2 && flag_task3 && flag_task4 && flag_task5)
            {
                // Previous services of 0 means none, so any organisations still held in jobObj are
                // dropped before it is saved.
                if(jobObj.getPrevouisServices().equals("0"))
                {
                    jobObj.deletePreviousGov();
                }

                // The saved status and the qualification button flag in Hawk let the next steps
                // know this step is complete.
                jobObj.setDataStatus(true);
                Hawk.put("jobObj" , jobObj);
                Hawk.put("qualificationInfoButtonStatus" , true);
                ((NewReqMain) getActivity()).complete_dot(((NewReqMain) getActivity()).jobInfo);
                ((NewReqMain) getActivity()).complete_line(((NewReqMain) getActivity()).jobQualInfoLine);
                ((NewReqMain) getActivity()).current_dot(((NewReqMain) getActivity()).qualificationInfo);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new QualificationInfo()).commit();
            }
            else
            {
                Toast.makeText(getActivity(),getString(R.string.data_load),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Saves jobObj whether or not it is valid, so input survives leaving the step; the status flag
     * and the wizard's dots record which case applies.
     */
    public void backButtons()
    {
        jobObj.setHireDate(hireDateValue);
        jobObj.setStartDate(startDateValue);

        // On invalid data the step's dot and both neighbouring lines turn grey and the saved
        // status is false; on valid data the dot and the line toward the personal step are marked
        // complete.
        if(jobObj.checkData())
        {
            ((NewReqMain) getActivity()).grey_dot(((NewReqMain) getActivity()).jobInfo);
            ((NewReqMain) getActivity()).grey_line(((NewReqMain) getActivity()).personalJobInfoLine);
            ((NewReqMain) getActivity()).grey_line(((NewReqMain) getActivity()).jobQualInfoLine);
            jobObj.setDataStatus(false);
        }
        else
        {
            jobObj.setDataStatus(true);
            Hawk.put("qualificationInfoButtonStatus" , true);
            ((NewReqMain) getActivity()).complete_dot(((NewReqMain) getActivity()).jobInfo);
            ((NewReqMain) getActivity()).complete_line(((NewReqMain) getActivity()).personalJobInfoLine);
        }

        // The organisation list is dropped on this path too when the answer is no, so a saved
        // object never keeps organisations next to a no.
        if(jobObj.getPrevouisServices().equals("0"))
        {
            jobObj.deletePreviousGov();
        }

        // Saved after the status and the list changes so that both are included.
        Hawk.put("jobObj" , jobObj);
    }

    /**
     * Only reached through the back listener, which first checks that all five lookups have
     * returned.
     */
    public void onBackJ() {
        backButtons();
        ((NewReqMain) getActivity()).current_dot(((NewReqMain) getActivity()).personalInfo);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new PersonalInfo()).commit();
    }

    /**
     * Looks up every view through the activity rather than the fragment's own view, so the layout
     * must already be attached when onStart calls this.
     */
    void init()
    {
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(),getString(R.string.data_ws));

        // Hawk must be initialised before the personal object saved by the earlier step is read;
        // personalObj is used right away for the organisation, scale and grade labels.
        Hawk.init(getActivity()).build();
        personalObj = Hawk.get("personalObjInfo");
        // A fresh JobObj is the default; onStart replaces it with the saved copy, and a type 9
        // reply replaces it with the server record.
        jobObj = new JobObj();

        govTV = getActivity().findViewById(R.id.govJI);
        hintMsg = getActivity().findViewById(R.id.hintMsgJI);
        govTV.setText(personalObj.getGov());

        slmTV = getActivity().findViewById(R.id.slmJI);
        slmTV.setText(personalObj.getScale());

        prevouisGov = getActivity().findViewById(R.id.prevouisGovJI);
        jobTitle = getActivity().findViewById(R.id.jobTitleJI);

        next = ((NewReqMain) getActivity()).findViewById(R.id.next);
        back = ((NewReqMain) getActivity()).findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);

        mrtbahTV = getActivity().findViewById(R.id.mrtbahJI);
        mrtbahTV.setText(personalObj.getGrade());

        degree = getActivity().findViewById(R.id.degreeJI);
        working = getActivity().findViewById(R.id.workingJI);
        degree_spinner_text = getActivity().findViewById(R.id.degree_spinner_text);
        PB = getActivity().findViewById(R.id.PBJI);

        prevouisArea = getActivity().findViewById(R.id.pervouisGovAreaJI);
        yesOrNo = getActivity().findViewById(R.id.yesOrNo);
        yes = getActivity().findViewById(R.id.yesRaidoButton);
        no = getActivity().findViewById(R.id.noRaidoButton);

        admin_work_place = getActivity().findViewById(R.id.admin_work_place);
        job_work_place_star = getActivity().findViewById(R.id.job_work_place_star);
        work_place = getActivity().findViewById(R.id.workPlaceJI);

        startDate = getActivity().findViewById(R.id.startDate);
        hireDate = getActivity().findViewById(R.id.hireDate);

        // The work place block stays hidden until a type 4 reply lists at least one work place.
        admin_work_place.setVisibility(View.GONE);

        Typeface font = Typeface.createFromAsset( getActivity().getAssets(), "fonts/GE SS Two Light.otf" );

        jobTitle.setTypeface(font);
        yes.setTypeface(font);
        no.setTypeface(font);
        work_place.setTypeface(font);

        // Choosing "no" sets previous service to "0". If organisations had been chosen, it also
        // unselects every entry in previousGovItems and in the multi-select spinner, so choosing "yes"
        // again starts with an empty selection.
        yesOrNo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // The yes branch only shows the organisation area and records 1; the organisations
                // already chosen in the spinner are kept.
                if (checkedId == R.id.yesRaidoButton)
                {
                    prevouisArea.setVisibility(View.VISIBLE);
                    jobObj.setPrevouisServices("1");
                }

                if (checkedId == R.id.noRaidoButton)
                {
                    prevouisArea.setVisibility(View.GONE);
                    jobObj.setPrevouisServices("0");

                    if(!jobObj.getPreviousGovJSON().isEmpty())
                    {
                        for(int j=0;j<previousGovItems.size();j++)
                        {
                            previousGovItems.get(j).setSelected(false);
                        }

                        jobObj.deletePreviousGov();
                        prevouisGov.onCancel(null);
                    }
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    onNextJ();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is blocked while lookups are pending, like Next, because backButtons saves
                // jobObj and the pending replies would still change it.
                if(flag_task1 && flag_task2 && flag_task3 && flag_task4 && flag_task5)
                {
                    onBackJ();
                }
                else
                {
                    Toast.makeText(getActivity(),getString(R.string.data_load),Toast.LENGTH_LONG).show();
                }
            }
        });

        // Both date fields share one picker; isHireDate is set first so the dialog knows which
        // value to load and which to write.
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHireDate = false;
                pick_date();
            }
        });

        hireDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHireDate = true;
                pick_date();
            }
        });
    }

    /**
     * Builds a day, month and year picker in the Umm al-Qura calendar; OK writes the chosen date
     * to the active field and its value, and the second button clears both.
     */
    public void pick_date()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_picker);

        final NumberPicker datePicker = dialog.findViewById(R.id.datePicker);
        // Days run from 1 to 30 for every month, since Umm al-Qura months have 29 or 30 days; the
        // picker does not check the chosen month's length.
        datePicker.setMinValue(1);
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

        // The year comes from an Umm al-Qura calendar for the current date; if reading it throws,
        // year stays 0 and the range becomes -100 to 0.
        UmmalquraCalendar cal = new UmmalquraCalendar();

        int year = 0;
        try
        {
            year = cal.get(Calendar.YEAR);
        }
        catch (Exception e)
        {
        }
        // Years range over the hundred years up to the current one; with a current year of 1446
        // the picker spans 1346 to 1446.
        yearPicker.setMinValue(year-100);

        yearPicker.setMaxValue(year);

        if(isHireDate)
        {
            // A stored value is split by position: for 14400307 the year is 1440, the month 03 and
            // the day 07. With no stored value only the year is set, to the current one.
            if(!hireDateValue.isEmpty())
            {
                yearPicker.setValue(Integer.parseInt(hireDateValue.substring(0, 4)));
                monthPicker.setValue(Integer.parseInt(hireDateValue.substring(4, 6)));
                datePicker.setValue(Integer.parseInt(hireDateValue.substring(6, 8)));
            }
            else
                yearPicker.setValue(year);
        }
        else
        {
            if(!startDateValue.isEmpty())
            {
                yearPicker.setValue(Integer.parseInt(startDateValue.substring(0, 4)));
                monthPicker.setValue(Integer.parseInt(startDateValue.substring(4, 6)));
                datePicker.setValue(Integer.parseInt(startDateValue.substring(6, 8)));
            }
            else
                yearPicker.setValue(year);
        }

        RelativeLayout yes = dialog.findViewById(R.id.yes);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHireDate)
                {

                    // The month and day go through String.format, which follows the default locale
                    // and can give Arabic-Indic digits, so they are turned back into ASCII digits;
                    // for year 1440, month 3 and day 7 the text is 1440/03/07.
                    hireDate.setText(yearPicker.getValue() + "/" +
                            replaceArabicNumbers(String.format("%02d",monthPicker.getValue())) + "/" +
                            replaceArabicNumbers(String.format("%02d",datePicker.getValue())));
                    // The stored value joins the same parts with no separators, for example
                    // 14400307, and is converted to ASCII digits so that later substring and
                    // parseInt calls can read it.
                    hireDateValue = yearPicker.getValue() + String.format("%02d",monthPicker.getValue()) + String.format("%02d",datePicker.getValue());
                    hireDateValue = replaceArabicNumbers(hireDateValue);

                }
                else
                {
                    startDate.setText(yearPicker.getValue() + "/" +
                            replaceArabicNumbers(String.format("%02d",monthPicker.getValue()))  + "/" +
                            replaceArabicNumbers(String.format("%02d",datePicker.getValue())));
                    startDateValue = yearPicker.getValue() + String.format("%02d",monthPicker.getValue()) + String.format("%02d",datePicker.getValue());
                    startDateValue = replaceArabicNumbers(startDateValue);
                }
                dialog.dismiss();
            }
        });

        RelativeLayout no = dialog.findViewById(R.id.no);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second dialog button clears the active date, both its label and its stored
                // value, so checkData sees it as not entered.
                if(isHireDate)
                {
                    hireDate.setText("");
                    hireDateValue = "";
                }
                else
                {
                    startDate.setText("");
                    startDateValue = "";
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds the employment status spinner from fixed entries: a placeholder row with an empty id,
     * then three statuses with ids 0, 1 and 2.
     */
    void setWorkingSpinner()
    {
        workingStatus = new ArrayList<>();

        // Index 0 is a prompt, not a real status; the listener below treats it as no choice.
        workingStatus.add(new LookupObj("الوضع الوظيفي ",""));
        workingStatus.add(new LookupObj("على رأس العمل","0"));
        workingStatus.add(new LookupObj("ليس على رأس العمل","1"));
        workingStatus.add(new LookupObj("محظور من الخدمة","2"));

        CustomSpinner adapter = new CustomSpinner(getActivity(), R.layout.custom_spinner_title, R.id.dgreeRightTitle, workingStatus);
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        working.setAdapter(adapter);
        working.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking the prompt row stores an empty status; picking any other row stores its
                // id, for example the third row stores 1.
                if(i!=0)
                {
                    jobObj.setIsWorking(workingStatus.get(i).getId());
                }
                else
                {
                    jobObj.setIsWorking("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Handles every reply: it first marks the request done by its type, then acts on the HTTP
     * code, and for HTTP 200 parses the body by type.
     */
    @Override
    public void onTaskCompleted(String response, int code, int type)
    {
        // A step left by a dot while its lookups load is no longer attached: their replies are dropped.
        if (!isAdded())
            return;
        // The type's flag is set before the code is checked, so a failed reply still counts as
        // done and does not block Next or Back.
        checkTask = false;
        if(type == 9)
            flag_task1 = true;

        if(type == 1)
            flag_task2 = true;

        if(type == 2)
            flag_task3 = true;

        if(type == 3)
            flag_task4 = true;

        if(type == 4)
            flag_task5=true;

        // The progress bar hides only when the last pending reply arrives, whatever order they
        // come in.
        if(flag_task1 && flag_task2 && flag_task3 && flag_task4 && flag_task5)
            PB.setVisibility(View.GONE);

        // HTTP 200 with a null body falls through to the general error toast at the end of this
        // branch.
        if(code == HttpURLConnection.HTTP_OK)
        {
            if (response != null)
            {
                // The employee record replaces jobObj as a whole, so values other replies had
                // already set on the earlier object, such as a work place marked NA, are not
                // carried over.
                if(type == 9)
                {
                    try
                    {
                        hintMsg.setText("البيانات الوظيفية الحالية ادناه هي البيانات المسجلة بسجلات وزارة الخدمة المدنية.. نرجو التحقق منها كما يمكنكم التعديل");

                        JSONObject jsonObject = new JSONObject(response);
                        // Step and status are read as integers and turned into text; the two dates
                        // lose their dashes, so 1440-03-07 becomes 14400307, the form setDates
                        // slices. Missing or null keys give empty strings through checkNull.
                        jobObj = new JobObj(checkNull(jsonObject,"EmpStep",2),checkNull(jsonObject,"TitleName",1),
                                checkNull(jsonObject,"TitleID",1),checkNull(jsonObject,"EmpStatus",2),checkNull(jsonObject,"GradeDate",1).replace("-", "")
                                ,checkNull(jsonObject,"FirstHireDate",1).replace("-", ""));

                        jobObj.setHintMsg("البيانات الوظيفية الحالية ادناه هي البيانات المسجلة بسجلات وزارة الخدمة المدنية.. نرجو التحقق منها كما يمكنكم التعديل");

                        setDates();
                        setSelectedEmpStatus();
                        jobTitle.setText(jobObj.getJobTitle());
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(getActivity(),getString(R.string.general_error),Toast.LENGTH_LONG).show();
                    }
                }
                else if(type == 1)
                {
                    try
                    {
                        JSONArray dataArray = new JSONArray(response);
                        for(int i=0;i<dataArray.length();i++)
                        {
                            // getString returns the text null for a JSON null, so organisations
                            // with no name are skipped.
                            if(!dataArray.getJSONObject(i).getString("OrgName").equals("null"))
                            {
                                govData.add(new LookupObj(checkNull(dataArray.getJSONObject(i),"OrgName",1),
                                        checkNull(dataArray.getJSONObject(i),"OrgID",2)));

                                previousGovItems.add(new KeyPairBoolData(dataArray.getJSONObject(i).getInt("OrgID"), dataArray.getJSONObject(i).getString("OrgName"),false));
                            }
                        }

                        // When the loaded jobObj says yes to previous services, its saved
                        // organisations are matched to the fresh list by numeric id and marked
                        // selected; ids not in the list are ignored.
                        if(jobObj.getPrevouisServices().equals("1"))
                        {
                            ArrayList<LookupObj> preGovs = jobObj.getPreviousGov();
                            for(int i=0;i<preGovs.size();i++)
                            {
                                int govID = Integer.valueOf(preGovs.get(i).getId());

                                for(int j=0;j<previousGovItems.size();j++)
                                {
                                    if(previousGovItems.get(j).getId() == govID)
                                    {
                                        previousGovItems.get(j).setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }

                        // The listener rebuilds the selection from scratch each time the spinner
                        // reports, so the list and JSON in jobObj always follow the current
                        // checkboxes.
                        prevouisGov.setItems(previousGovItems, -1, new SpinnerListener() {
                            @Override
                            public void onItemsSelected(List<KeyPairBoolData> items) {

                                ArrayList<LookupObj> preGov = new ArrayList<>();

                                // The JSON text is emptied first, addToPreGovJSON appends one
                                // entry per selected item, and the result is wrapped in brackets
                                // only when at least one was added; with none selected it stays an
                                // empty string.
                                jobObj.setPreviousGovJSON("");

                                for (int i = 0; i < items.size(); i++)
                                {
                                    if (items.get(i).isSelected())
                                    {
                                        preGov.add(new LookupObj("" + items.get(i).getName(),""+items.get(i).getId()));
                                        jobObj.addToPreGovJSON("" + items.get(i).getName(),""+items.get(i).getId());
                                    }
                                }

                                // With two organisations selected the text becomes an opening
                                // bracket, the two appended entries and a closing bracket.
                                if(!jobObj.getPreviousGovJSON().equals(""))
                                {
                                    jobObj.setPreviousGovJSON("[" + jobObj.getPreviousGovJSON() +"]");
                                }
                                else
                                {
                                    jobObj.setPreviousGovJSON("");
                                }

                                jobObj.setPreviousGov(preGov);
                            }
                        });
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(getActivity(),getString(R.string.general_error),Toast.LENGTH_LONG).show();
                    }
                }
                else if(type == 2)
                {
                    // The step spinner is enabled and its placeholder text hidden before parsing,
                    // so this happens even when the body fails to parse.
                    degree.setEnabled(true);
                    degree_spinner_text.setVisibility(View.GONE);
                    try
                    {
                        JSONArray dataArray = new JSONArray(response);
                        // Row 0 is the select-step prompt; each step's name is its StepID as text
                        // and its id is the same number read with getInt.
                        gradeSteps.add(new LookupObj(getString(R.string.select_step),""));
                        for(int i=0;i<dataArray.length();i++)
                        {
                            if(!dataArray.getJSONObject(i).getString("StepID").equals("null"))
                            {
                                gradeSteps.add(new LookupObj(dataArray.getJSONObject(i).getString("StepID")
                                        ,""+dataArray.getJSONObject(i).getInt("StepID")));
                            }
                        }

                        CustomSpinner adapter = new CustomSpinner(getActivity(), R.layout.custom_spinner_title, R.id.degreeJI, gradeSteps);
                        adapter.setDropDownViewResource(R.layout.custom_spinner);
                        degree.setAdapter(adapter);
                        degree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if(i!=0)
                                {
                                    jobObj.setDegree(gradeSteps.get(i).getName());
                                }
                                else
                                {
                                    jobObj.setDegree("");
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        // Runs after the adapter is in place so that a degree already in jobObj,
                        // from the saved copy or the employee record, can be selected.
                        setSelectedDegree();
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(getActivity(),getString(R.string.general_error),Toast.LENGTH_LONG).show();
                    }
                }
                else if(type == 3)
                {
                    // The job title field becomes editable once its list reply arrives, parsed or
                    // not.
                    jobTitle.setEnabled(true);
                    try
                    {

                        JSONArray dataArray = new JSONArray(response);
                        for(int i=0;i<dataArray.length();i++)
                        {
                            if(!dataArray.getJSONObject(i).getString("TitleName").equals("null"))
                            {
                                jobTitlesArray.add(new LookupObj(dataArray.getJSONObject(i).getString("TitleName"),
                                        dataArray.getJSONObject(i).getString("TitleID")));
                            }
                        }

                        ArrayAdapter<LookupObj> adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spin_item,R.id.itemTitleTVCustomSpin, jobTitlesArray);
                        adapter.setDropDownViewResource(R.layout.custom_spinner);

                        // A threshold of 1 shows suggestions after one typed character, and the
                        // click listener opens the full list with no typing.
                        jobTitle.setThreshold(1);
                        jobTitle.setAdapter(adapter);
                        jobTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Show the dropdown when clicked
                                jobTitle.showDropDown();
                            }
                        });
                        jobTitle.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {



                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                                String input = s.toString();
                                // Clearing the field changes nothing in jobObj; only non-empty
                                // text is checked against the list.
                                if (!input.isEmpty()) {
                                    // Only text that equals a listed title exactly keeps a title
                                    // in jobObj; any other text clears both title and id, so free
                                    // text is never saved as a title. This also runs when setText
                                    // fills the field after this watcher is added.
                                    if (!matchJobTitles(input)) {
                                        jobObj.setJobTitle("");
                                        jobObj.setJobTitleId("");
                                    }
                                    else
                                    {
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                    }
                                }

                            }
                        });
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(getActivity(),getString(R.string.general_error),Toast.LENGTH_LONG).show();
                    }
                }
                else if(type == 4)
                {
                    try
                    {
                        JSONArray dataArray = new JSONArray(response);

                        // An empty list, like a 204 reply further down, means the organisation has
                        // no work places: the block is hidden and the id becomes NA.
                        if(dataArray.length() == 0)
                        {
                            // No work places for this organization: hide the field and mark it as not applicable
                            admin_work_place.setVisibility(View.GONE);
                            job_work_place_star.setVisibility(View.INVISIBLE);
                            work_place.setHint("");
                            work_place.setEnabled(false);
                            jobObj.setJobAdminWorkPlaceId("NA");
                            jobObj.setJobAdminWorkPlace("");
                        }
                        else
                        {
                            admin_work_place.setVisibility(View.VISIBLE);
                            job_work_place_star.setVisibility(View.VISIBLE);
                            work_place.setHint("الرجاء ادخال مقر عمل الإدارة");
                            work_place.setEnabled(true);

                            // NA from an earlier reply or saved copy is reset to empty, because
                            // this organisation now has work places to choose from.
                            if(jobObj.getJobAdminWorkPlaceId().equals("NA"))
                            {
                                jobObj.setJobAdminWorkPlaceId("");
                            }

                            // Entries whose ID is a JSON null, read back as the text null, are
                            // skipped; names and ids are kept as text.
                            for(int i=0;i<dataArray.length();i++)
                            {
                                if(!dataArray.getJSONObject(i).getString("ID").equals("null"))
                                {
                                    jobWorkPlaceArray.add(new LookupObj(dataArray.getJSONObject(i).getString("JobLocationName"),
                                            dataArray.getJSONObject(i).getString("ID")));
                                }
                            }

                            ArrayAdapter<LookupObj> adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spin_item,R.id.itemTitleTVCustomSpin, jobWorkPlaceArray);
                            adapter.setDropDownViewResource(R.layout.custom_spinner);

                            work_place.setThreshold(1);
                            work_place.setAdapter(adapter);
                            work_place.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Show the dropdown when clicked
                                    work_place.showDropDown();
                                }
                            });

                            work_place.addTextChangedListener(new TextWatcher() {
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
                                        if (!matchWorkPlace(input)) {
                                            jobObj.setJobAdminWorkPlace("");
                                            jobObj.setJobAdminWorkPlaceId("");
                                        }
                                        else
                                        {
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(getActivity(),getString(R.string.general_error),Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                Toast.makeText(getActivity(),getString(R.string.general_error),Toast.LENGTH_LONG).show();
            }
        }
        else if(code == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            // A 401 sends the user to the login screen and shows a session-expired message; the
            // fragment's state is left as it is.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);

            Toast.makeText(getActivity() , "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى" , Toast.LENGTH_LONG).show();
        }
        else if(code == HttpURLConnection.HTTP_BAD_REQUEST)
        {
            // A 400 reply carries a status code in its body: 2 sets a hint asking the user to
            // enter current job data, 3 shows a blocking dialog, and any other value is ignored.
            if(response.equals("2"))
            {
                hintMsg.setText("بياناتك تتطلب تحديث نأمل ادخال البيانات الوظيفية الحالية");
                jobObj.setHintMsg("بياناتك تتطلب تحديث نأمل ادخال البيانات الوظيفية الحالية");
            }
            else if(response.equals("3"))
            {
                // The dialog cannot be cancelled, so its OK button is the only way out.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custom_dialog);

                TextView text = (TextView) dialog.findViewById(R.id.msg);
                text.setText(R.string.mohaqaq_services);

                TextView ok_text = (TextView) dialog.findViewById(R.id.ok_text);
                ok_text.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorGreen));

                RelativeLayout dialogButton = (RelativeLayout) dialog.findViewById(R.id.ok);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh user, according to the stored preference, goes back to login;
                        // anyone else goes to the main window.
                        if (preferences.getBoolean("freshUser", false))
                        {
                            Intent intent = new Intent(getActivity(), Login_UI.class);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(getActivity(), MainWindow.class);
                            startActivity(intent);
                        }
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        }
        else if(code == HttpURLConnection.HTTP_NO_CONTENT)
        {
            // A 204 is handled only for the work place request, in the same way as an empty list;
            // a 204 for any other type is ignored.
            if(type == 4)
            {
                admin_work_place.setVisibility(View.GONE);
                job_work_place_star.setVisibility(View.INVISIBLE);
                work_place.setEnabled(false);
                work_place.setHint("");
                jobObj.setJobAdminWorkPlaceId("NA");
                jobObj.setJobAdminWorkPlace("");
            }
        }
        else
        {
            Toast.makeText(getActivity(),getString(R.string.general_error),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Looks for an exact, case-sensitive name match and stores the first matching title and id in
     * jobObj; returns false with jobObj untouched when nothing matches or the list is empty.
     */
    boolean matchJobTitles(String jobTitle){
        boolean returnValue = false;
        for (int i = 0; i < jobTitlesArray.size(); i++) {
            if (jobTitle.equals(jobTitlesArray.get(i).getName())) {
                jobObj.setJobTitle(jobTitlesArray.get(i).getName());
                jobObj.setJobTitleId(jobTitlesArray.get(i).getId());

                returnValue = true;
                break;
            }
        }

        return returnValue;
    }

    /**
     * Same exact-match lookup as matchJobTitles, over the work place list, storing the work place
     * name and id in jobObj.
     */
    boolean matchWorkPlace(String workPlace){
        boolean returnValue = false;
        for (int i = 0; i < jobWorkPlaceArray.size(); i++) {
            if (workPlace.equals(jobWorkPlaceArray.get(i).getName())) {
                jobObj.setJobAdminWorkPlace(jobWorkPlaceArray.get(i).getName());
                jobObj.setJobAdminWorkPlaceId(jobWorkPlaceArray.get(i).getId());

                returnValue = true;
                break;
            }
        }

        return returnValue;
    }

    /**
     * Both dates must be empty or at least eight characters long; an empty date leaves its label
     * and value as they are.
     */
    void setDates()
    {
        if(!jobObj.getHireDate().isEmpty())
        {
            // The label is spaced for display, for example 14400307 shows as 1440 / 03 / 07, while
            // hireDateValue keeps the plain eight digits.
            hireDate.setText(jobObj.getHireDate().substring(0, 4) + " / " + jobObj.getHireDate().substring(4, 6) + " / " + jobObj.getHireDate().substring(6, 8));
            hireDateValue = jobObj.getHireDate();
        }
        if(!jobObj.getStartDate().isEmpty())
        {
            startDate.setText(jobObj.getStartDate().substring(0, 4) + " / " + jobObj.getStartDate().substring(4, 6) + " / " + jobObj.getStartDate().substring(6, 8));
            startDateValue = jobObj.getStartDate();
        }
    }
    /**
     * Returns the index of the last item equal to the string, or 0 when none is equal, so no match
     * looks the same as a match in the first row.
     */
    public int getIndexOfSpinner(Spinner spinner, String myString)
    {
        int index = 0;

        // There is no break, so later matches overwrite earlier ones.
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }

    /**
     * Selects the first step whose name equals the degree in jobObj; an empty or unknown degree
     * leaves the spinner where it is.
     */
    void setSelectedDegree()
    {
        if(!jobObj.getDegree().isEmpty())
        {
            for(int i=0;i<gradeSteps.size();i++)
            {
                if(gradeSteps.get(i).getName().equals(jobObj.getDegree()))
                {
                    degree.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Matches on the status id, not its label; a stored status of 1, for example, selects row 2.
     */
    void setSelectedEmpStatus()
    {
        if(!jobObj.getIsWorking().isEmpty())
        {
            for(int i=0;i<workingStatus.size();i++)
            {
                if(workingStatus.get(i).getId().equals(jobObj.getIsWorking()))
                {
                    working.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Checking a radio button fires the group's listener in init, so choosing no here also clears
     * any organisations stored in jobObj.
     */
    void setPreviousGov()
    {
        if(!jobObj.getPrevouisServices().isEmpty())
        {
            if(jobObj.getPrevouisServices().equals("1"))
            {
                prevouisArea.setVisibility(View.VISIBLE);
                // The saved organisations are marked in the spinner later, when the type 1 reply
                // builds the list.
                yes.setChecked(true);
            }

            if(jobObj.getPrevouisServices().equals("0"))
            {
                prevouisArea.setVisibility(View.GONE);
                no.setChecked(true);
            }
        }
    }

    /**
     * Reads a key as text: type 1 as a string, type 2 as an integer, any other type as a boolean.
     * A missing key, a JSON null, or a value of the wrong kind all give an empty string.
     */
    public String checkNull(JSONObject jsonObject,String key,int type)
    {
        String returnValue = "";

        try
        {
            // isNull is true both for a key that is absent and for a JSON null value.
            if(jsonObject.isNull(key))
            {
                returnValue = "";
            }
            else
            {
                if(type==1)
                    returnValue = jsonObject.getString(key);
                else if(type==2)
                    returnValue = ""+jsonObject.getInt(key);
                else
                    returnValue = ""+jsonObject.getBoolean(key);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Turns each Arabic-Indic digit into its ASCII digit and leaves every other character as it
     * is, so dates built with String.format can be parsed by position.
     */
    public String replaceArabicNumbers(String original)
    {
        String withoutArabicnumbers = original.replaceAll("١","1")
                .replaceAll("٢","2")
                .replaceAll("٣","3")
                .replaceAll("٤","4")
                .replaceAll("٥","5")
                .replaceAll("٦","6")
                .replaceAll("٧","7")
                .replaceAll("٨","8")
                .replaceAll("٩","9")
                .replaceAll("٠","0");

        return withoutArabicnumbers;
    }
}
