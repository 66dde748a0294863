/*
 * Runs the qualification step of a multi-step request flow hosted by NewReqMain, gathering
 * qualification type, major, country, city, grade, university or institution, graduation date and
 * an optional file into one QualificationObj. On its first onStart it binds views in init,
 * restores any object saved under the Hawk key "qualificationObj", and starts five lookup requests
 * whose replies reach onTaskCompleted. onTaskCompleted fills the dropdown lists and adds watchers
 * that copy each chosen name and id into the object. The chosen qualification type and country
 * decide which other fields are enabled and which required-field stars show. The five flag_task
 * booleans block Next and Back until every started lookup has replied; Next validates and opens
 * Summary, while Back saves (adding "NA" and "0" markers for disabled fields when validation
 * fails) and opens JopInfo.
 */
package sa.gov.dratefen.bayanati.NewReq;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.LookupObj;
import sa.gov.dratefen.bayanati.DataModel.QualificationObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

/**
 * Implements onTaskComplete so that each CustomTask started in onStart reports back to
 * onTaskCompleted. The number given to each task is the type that onTaskCompleted checks (1, 5, 6,
 * 7 or 8). All view fields are found through the host activity in init, so this fragment depends
 * on its layout being attached to NewReqMain before init runs.
 */
public class QualificationInfo extends Fragment implements onTaskComplete
{
    /**
     * Each dropdown gets its adapter and text watcher only when its lookup reply arrives. Until
     * then, typing into it writes nothing to qualificationObj, and the ids already held in the
     * object stay as they were.
     */
    AutoCompleteTextView qualiType,major,country,rating,university;
    /**
     * The *Star views mark required fields. Their visibility is switched together with the enabled
     * state of the matching field, both in the restore part of init and in the qualification type
     * and country watchers.
     */
    TextView gradDate,fileName, next_text,majorStar
            ,countryStar,cityStar,gradeStar,universityStar,instStar,gradDateStar;
    LinearLayout next,back_button,attachfile,attchmentLinearLayout,institutionLinearLayout,universityLinearLayout;
    ImageView attach_file_image;
    EditText city,institution;
    ProgressBar PB;
    /**
     * Holds the graduation date as eight digits in yyyyMMdd order, for example "14400512", or ""
     * when no date is set. pick_date writes it, and onNextQ, backButtons and saveViewValues copy
     * it into qualificationObj.
     */
    String gradDateValue="";
    ConnectionCheck connectionCheck;
    QualificationObj qualificationObj;
    BayanatiWS bayanatiWs;
    MyPreferences preferences;
    /**
     * Request code for the storage permission. onRequestPermissionsResult matches it to resume the
     * file pick.
     */
    final int MY_PERMISSIONS_REQUEST_READ_STORAGE =77;
    static final int REQUESTFile = 1;//request code for the file chooser
    Uri selectedImage;
    /**
     * fileData is the Base64 content of the attached file and userFileName its generated name.
     * onDeleteAttachClick clears both, and saveViewValues copies them into qualificationObj only
     * while the attach button is enabled.
     */
    String fileData="",userFileName="";
    /**
     * Reassigned for each lookup in onStart. Each task runs on its own, and only the last one
     * remains referenced here.
     */
    CustomTask getTask;
    /**
     * Set true when the lookups start and cleared by the first reply of any type, whatever its
     * result.
     */
    boolean checkTask=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view's children are looked up later through getActivity().findViewById in
        // init. That lookup finds them only once this view is attached to the activity, which is
        // why init runs from onStart and not here.
        View view=inflater.inflate(R.layout.activity_qualification_info, container, false);

        return view;
    }

    /**
     * Lookup lists for the dropdowns. Each gets a placeholder at index 0 with id "" and then the
     * server entries, in reply order. The watchers fall back to index 0 whenever the text matches
     * no name.
     */
    ArrayList<LookupObj> qualidicationTypes=new ArrayList<>(),
            majors=new ArrayList<>(), universites=new ArrayList<>(),
            countries=new ArrayList<>(), cites=new ArrayList<>(),
            grades=new ArrayList<>();
    /**
     * fragment_start lets the setup in onStart run once per fragment instance. Each flag_taskN is
     * false while its lookup is in flight, and onNextQ and the Back listener proceed only when all
     * five are true.
     */
    boolean  fragment_start=true,
            flag_task1=true,flag_task2=true,
            flag_task3=true,flag_task4=true,
            flag_task5=true;
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again whenever the fragment becomes visible, for example after the file
        // chooser closes. Without this guard, init would reload qualificationObj from Hawk and
        // drop edits made since the last save. Also, each lookup reply would append its entries
        // again to the already filled lists and add a second watcher.
        if (fragment_start)
        {
            ((NewReqMain)(getActivity())).forceRTLIfSupported();
            init();
            // When offline no request starts, so every flag keeps its initial true. Next and Back
            // then work, but the dropdowns stay without adapters.
            if (ConnectionCheck.CheckConnectionStatus(getActivity())) {
                PB.setVisibility(View.VISIBLE);

                // Each request gets the full URL from BayanatiWS, an empty body string, its type
                // number and the token saved under "Token". The type number is what
                // onTaskCompleted later uses to route the reply.
                checkTask=true;
                getTask=new CustomTask(QualificationInfo.this, bayanatiWs.getDomain2()+bayanatiWs.getGetQualificationType(), "",
                        1, preferences.getString("Token",""));
                // The flag stays false until the type 1 reply arrives in onTaskCompleted, so
                // navigation waits for the qualification type list.
                flag_task1=false;
                getTask.execute();


                getTask=new CustomTask(QualificationInfo.this, bayanatiWs.getDomain2()+bayanatiWs.getGetCountry(), "",
                        5, preferences.getString("Token",""));
                flag_task2=false;
                getTask.execute();

                getTask=new CustomTask(QualificationInfo.this, bayanatiWs.getDomain2()+bayanatiWs.getGetMajors(), "",
                        6, preferences.getString("Token",""));
                flag_task3=false;
                getTask.execute();

                getTask=new CustomTask(QualificationInfo.this, bayanatiWs.getDomain2()+bayanatiWs.getGetUniversities(), "",
                        7, preferences.getString("Token",""));
                flag_task4=false;
                getTask.execute();


                getTask=new CustomTask(QualificationInfo.this, bayanatiWs.getDomain2()+bayanatiWs.getGetEduGrades(), "",
                        8, preferences.getString("Token",""));
                flag_task5=false;
                getTask.execute();


            }else
            {
                Toast.makeText(getActivity(),getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
            }
            // Cleared even on the offline path, so a later onStart never retries the lookups. They
            // are retried only by a new fragment instance.
            fragment_start=false;
        }

    }
    /**
     * Binds every view, adds listeners for city, institution and date, and creates the helpers. It
     * then restores a saved QualificationObj from Hawk and reapplies the enabled state encoded in
     * its "NA" and "0" markers, and finally wires the shared Next and Back buttons and the attach
     * button. It must run before any lookup reply, because onTaskCompleted uses these views and
     * qualificationObj.
     */
    void init()
    {
        qualiType=(AutoCompleteTextView)getActivity().findViewById(R.id.qualiTypeACT);
        major=(AutoCompleteTextView)getActivity().findViewById(R.id.majorACT);
        country=(AutoCompleteTextView)getActivity().findViewById(R.id.countryACT);
        city=(EditText) getActivity().findViewById(R.id.cityACT);
        rating=(AutoCompleteTextView)getActivity().findViewById(R.id.ratingACT);
        attchmentLinearLayout=(LinearLayout)getActivity().findViewById(R.id.attchLayoutQual);


        university=(AutoCompleteTextView)getActivity().findViewById(R.id.universtyACT);
        institution=(EditText) getActivity().findViewById(R.id.institutionET);
        gradDate=(TextView)getActivity().findViewById(R.id.gradDate);

        // Copies the city text into qualificationObj on every edit, with empty text stored as "".
        // The listener reads the qualificationObj field at call time, so it writes to whichever
        // object init ends up holding, including the one restored from Hawk.
        city.addTextChangedListener(new TextWatcher() {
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
                    qualificationObj.setCity(input);
                }else{
                    qualificationObj.setCity("");
                }
            }
        });

        // Copies the institution text as typed. saveViewValues later overwrites it with "NA" if
        // the institution row is hidden.
        institution.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                qualificationObj.setInstitutionName(s.toString());
            }
        });

        // The date is chosen only through the pick_date dialog, never by typing.
        gradDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick_date();
            }
        });

        PB=(ProgressBar)getActivity().findViewById(R.id.QIPB);
        fileName=(TextView)getActivity().findViewById(R.id.fileTVQI);
        // next, back and nextText belong to the host activity, not to this fragment's layout. So
        // this step relabels the shared button as save and installs its own click listeners on it.
        next=(LinearLayout)((NewReqMain)getActivity()).findViewById(R.id.next);
        back_button=(LinearLayout)((NewReqMain)getActivity()).findViewById(R.id.back);
        next_text=(TextView)((NewReqMain)getActivity()).findViewById(R.id.nextText);
        next_text.setText(R.string.save);
        attachfile=(LinearLayout)getActivity().findViewById(R.id.attachFileQI);
        attach_file_image=(ImageView)getActivity().findViewById(R.id.attachFile);

        institutionLinearLayout=(LinearLayout)getActivity().findViewById(R.id.institutionLinearLayout);
        // The institution row starts hidden. Only a restored institution name other than "NA", or
        // a country whose id is not "1", shows it again.
        institutionLinearLayout.setVisibility(View.GONE);
        universityLinearLayout=(LinearLayout)getActivity().findViewById(R.id.universityLinearLayout);



        majorStar=(TextView)getActivity().findViewById(R.id.major_star);
        countryStar=(TextView)getActivity().findViewById(R.id.country_star);
        cityStar=(TextView)getActivity().findViewById(R.id.city_star);
        gradeStar=(TextView)getActivity().findViewById(R.id.grade_star);
        universityStar=(TextView)getActivity().findViewById(R.id.university_star);
        instStar=(TextView)getActivity().findViewById(R.id.institution_star);
        gradDateStar=(TextView)getActivity().findViewById(R.id.gradDate_star);

        // A fresh object is used unless Hawk holds a saved one. Hawk must be initialised just
        // below, before contains and get are called.
        qualificationObj=new QualificationObj();
        connectionCheck=new ConnectionCheck();
        bayanatiWs=new BayanatiWS();
        preferences=MyPreferences.getInstance(getActivity(),getString(R.string.data_ws));
        Hawk.init(getActivity()).build();

        // Restore path: each field that saveViewValues stored as "NA" is disabled again, loses its
        // hint and star, and gets "" in the object so the marker itself is not kept as a value.
        // The matching id keeps the "0" written with the marker. The dropdown watchers do not
        // exist yet, so setText here cannot change any saved id.
        if (Hawk.contains("qualificationObj"))
        {
            qualificationObj = Hawk.get("qualificationObj");
            qualiType.setText(qualificationObj.getQualificationType());

            if (qualificationObj.getMajor().equals("NA"))
            {
                major.setEnabled(false);
                major.setHint("");
                qualificationObj.setMajor("");
                majorStar.setVisibility(View.INVISIBLE);
            }else
            {
                major.setText(qualificationObj.getMajor());
                major.setHint(R.string.select_major);
                majorStar.setVisibility(View.VISIBLE);
            }

            if (qualificationObj.getCountry().equals("NA"))
            {
                country.setEnabled(false);
                country.setHint("");
                qualificationObj.setCountry("");
                countryStar.setVisibility(View.INVISIBLE);
            }else
            {
                country.setText(qualificationObj.getCountry());
                country.setHint(R.string.select_country);
                countryStar.setVisibility(View.VISIBLE);

            }

            if (qualificationObj.getCity().equals("NA"))
            {
                city.setEnabled(false);
                city.setHint("");
                qualificationObj.setCity("");
                cityStar.setVisibility(View.INVISIBLE);
            }else
            {
                city.setText(qualificationObj.getCity());
                city.setHint(R.string.select_city);
                cityStar.setVisibility(View.VISIBLE);

            }

            if (qualificationObj.getGrade().equals("NA"))
            {
                rating.setEnabled(false);
                rating.setHint("");
                qualificationObj.setGrade("");
                gradeStar.setVisibility(View.INVISIBLE);
            }else
            {
                rating.setText(qualificationObj.getGrade());
                rating.setHint(R.string.select_grade);
                gradeStar.setVisibility(View.VISIBLE);

            }

            if (qualificationObj.getUniversity().equals("NA"))
            {
                university.setEnabled(false);
                university.setHint("");
                qualificationObj.setUniversity("");
                universityStar.setVisibility(View.INVISIBLE);
            }else
            {
                university.setText(qualificationObj.getUniversity());
                university.setHint(R.string.select_university);
                universityStar.setVisibility(View.VISIBLE);

            }

            // The institution marker works the other way round: any value other than "NA" means
            // the institution row was visible when saved. So the university row is swapped out and
            // the saved name is put back.
            if (!qualificationObj.getInstitutionName().equals("NA"))
            {
                universityLinearLayout.setVisibility(View.GONE);
                institutionLinearLayout.setVisibility(View.VISIBLE);
                institution.setText(qualificationObj.getInstitutionName());
                institution.setHint(R.string.enter_institution);
                instStar.setVisibility(View.VISIBLE);

            }

            // The graduation date uses "0" rather than "NA" as its disabled marker, matching
            // saveViewValues.
            if (qualificationObj.getGraduationDate().equals("0"))
            {
                gradDate.setEnabled(false);
                gradDate.setText("");
                gradDate.setHint("");
                gradDateValue="";
                gradDateStar.setVisibility(View.INVISIBLE);
            }else
            {
                // Only an eight-character value is displayed, for example "14400512" as "1440 / 05
                // / 12". Any other stored value leaves the text blank but is still copied into
                // gradDateValue.
                if(qualificationObj.getGraduationDate().length()==8)
                    gradDate.setText(qualificationObj.getGraduationDate().substring(0,4)+" / "+
                            qualificationObj.getGraduationDate().substring(4,6)+" / "+
                            qualificationObj.getGraduationDate().substring(6,8));

                gradDate.setHint(" سنة التخرج");
                gradDateValue=qualificationObj.getGraduationDate();
                gradDateStar.setVisibility(View.VISIBLE);

            }


            // For the attachment, "NA" means the section was disabled, so all four file fields are
            // reset and the section hidden. "" means enabled with no file. Any other name means a
            // file was attached: its Base64 is reloaded into fileData and the button switches to
            // remove mode.
            if(qualificationObj.getFileName().equals("NA")){
                attachfile.setEnabled(false);
                qualificationObj.setFileName("");
                qualificationObj.setFileContent("");
                qualificationObj.setFileExtention("");
                qualificationObj.setFileSize("");
                attchmentLinearLayout.setVisibility(View.GONE);
            }else if(!qualificationObj.getFileName().equals(""))
            {
                userFileName=qualificationObj.getFileName();
                fileData= qualificationObj.getFileContent();
                byte[] decodedString = Base64.decode(fileData, Base64.DEFAULT);
                BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                fileName.setText(R.string.attachment_file_msg);
                attachfile.setBackgroundResource(R.drawable.light_blue_box);
                attach_file_image.setImageResource(R.drawable.x_mark);
                // From now on the attach button removes the restored file instead of picking a new
                // one.
                can_add=false;
            }

        }

        Typeface.createFromAsset(getActivity().getAssets(),"fonts/GE SS Two Light.otf");
        // Next is always clickable. onNextQ itself checks validation and the lookup flags.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextQ();
            }
        });
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is refused until all five lookups have replied, so the lookup replies
                // cannot arrive after this fragment has been replaced.
                if (flag_task1&&flag_task2&&flag_task3&&flag_task4&&flag_task5) {
                    onBackQ();
                }
                else{
                    Toast.makeText(getActivity(),getString(R.string.data_load), Toast.LENGTH_LONG).show();
                }
            }
        });
        // One button both adds and removes a file. can_add decides which action runs, and the
        // action sets it for the next click.
        attachfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (can_add)
                    onAttachClick();
                else
                    onDeleteAttachClick();
            }
        });


    }


    /**
     * Shows a dialog with day, month and year pickers, the year counted in the Umm al-Qura
     * calendar from the current year back 100 years. The OK view writes both the display text and
     * gradDateValue; the other button clears both. Dismissing the dialog by its cancelable back
     * action leaves them unchanged.
     */
    public void pick_date()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.custom_picker);

        final NumberPicker datePicker = (NumberPicker) dialog.findViewById(R.id.datePicker);
        // Days run 1 to 30 for every month, and both day and month are shown zero-padded, for
        // example 5 as "05".
        datePicker.setMinValue(1);
        datePicker.setMaxValue(30);
        datePicker.setFormatter(new NumberPicker.Formatter()
        {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.monthPicker);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(new NumberPicker.Formatter()
        {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.yearPicker);
        // If reading the year throws, year stays 0 and the year range becomes -100 to 0.
        UmmalquraCalendar cal = new UmmalquraCalendar();
        int year=0;
        try
        {
            year=cal.get(Calendar.YEAR);
        }catch (Exception e){}
        yearPicker.setMinValue(year-100);
        yearPicker.setMaxValue(year);

        // A set value must be in yyyyMMdd form as written by the OK button: "14400512" preselects
        // year 1440, month 5, day 12. Without a value, only the year is preselected, set to the
        // current year.
        if (!gradDateValue.isEmpty()){
            yearPicker.setValue(Integer.parseInt(gradDateValue.substring(0,4)));
            monthPicker.setValue(Integer.parseInt(gradDateValue.substring(4,6)));
            datePicker.setValue(Integer.parseInt(gradDateValue.substring(6,8)));
        } else {
            yearPicker.setValue(year);
        }

        RelativeLayout yes = (RelativeLayout) dialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The display uses "/" without spaces, for example "1440/05/12", while the restore
                // in init uses " / ".
                gradDate.setText(yearPicker.getValue()+"/"+
                        replaceArabicNumbers(String.format("%02d", monthPicker.getValue()))+ "/"
                        + replaceArabicNumbers(String.format("%02d", datePicker.getValue())));

                // The value is built from the same pickers without separators. The year part is an
                // int concatenated as ASCII digits, but String.format with the default locale may
                // produce Arabic-Indic digits for month and day. So the whole value is passed
                // through replaceArabicNumbers to store ASCII digits, for example "14400512".
                gradDateValue = yearPicker.getValue()+
                        String.format("%02d", monthPicker.getValue()) + String.format("%02d", datePicker.getValue());
                gradDateValue = replaceArabicNumbers(gradDateValue);

                dialog.dismiss();

            }
        });
        RelativeLayout no = (RelativeLayout) dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gradDate.setText("");
                gradDateValue = "";
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Saves and moves to the summary step. checkData returning true means the data is not
     * acceptable, and its error message is shown. Otherwise, once all lookups are done, the object
     * is marked complete and stored with reviewButtonStatus, and the host's progress dots and
     * lines are advanced. Unlike backButtons, this path does not call saveViewValues, so disabled
     * fields are stored with their current values instead of the "NA" markers.
     */
    public void onNextQ()
    {
        // The date lives only in gradDateValue until this point, so it is copied in before
        // validation.
        qualificationObj.setGraduationDate(gradDateValue);
        if (qualificationObj.checkData())
        {
            Toast.makeText(getActivity(),qualificationObj.getErrorMsg(), Toast.LENGTH_LONG).show();
        }
        else if (flag_task1 && flag_task2 && flag_task3 && flag_task4 && flag_task5)
        {
            qualificationObj.setDataStatus(true);
            Hawk.put("qualificationObj",qualificationObj);
            Hawk.put("reviewButtonStatus",true);
            ((NewReqMain) (getActivity())).complete_dot(((NewReqMain) (getActivity())).qualificationInfo);
            ((NewReqMain) (getActivity())).complete_line( ((NewReqMain) (getActivity())).qualSummaryInfoLine);
            ((NewReqMain) (getActivity())).current_dot(((NewReqMain) (getActivity())).review);

            // Replacing the container drops this fragment. The Hawk entry written above is what
            // init of a later instance restores.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,new Summary()).commit();

        }else
        {
            Toast.makeText(getActivity(),getString(R.string.data_load), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the current step before leaving backwards. Invalid data greys the step's dot and
     * line, marks the object incomplete and saves it through saveViewValues with markers for
     * disabled fields. Valid data marks the step complete and stores the object as it is, without
     * markers, together with reviewButtonStatus.
     */
    public void backButtons(){
        qualificationObj.setGraduationDate(gradDateValue);
        if (qualificationObj.checkData())
        {
            ((NewReqMain) (getActivity())).grey_dot(((NewReqMain) (getActivity())).qualificationInfo);
            ((NewReqMain) (getActivity())).grey_line(((NewReqMain) (getActivity())).jobQualInfoLine);
            qualificationObj.setDataStatus(false);
            saveViewValues();

        }else
        {
            qualificationObj.setDataStatus(true);

            ((NewReqMain) (getActivity())).complete_dot(((NewReqMain) (getActivity())).qualificationInfo);
            ((NewReqMain) (getActivity())).complete_line(((NewReqMain) (getActivity())).jobQualInfoLine );

            Hawk.put("qualificationObj",qualificationObj);
            Hawk.put("reviewButtonStatus",true);

        }
    }
    /**
     * Reached only from the Back listener after all lookups have replied. It saves through
     * backButtons, marks the job step as current and shows JopInfo.
     */
    public void onBackQ()
    {
        backButtons();

        ((NewReqMain) (getActivity())).current_dot(((NewReqMain) (getActivity())).jobInfo);

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,new JopInfo()).commit();


    }


    // Disabled fields are stored as "NA" so they are restored disabled
    void saveViewValues()
    {
        // Each disabled dropdown is stored as "NA" with id "0". init turns that pair back into a
        // disabled, empty field with its star hidden.
        if (!major.isEnabled())
        {
            qualificationObj.setMajor("NA");
            qualificationObj.setMajorId("0");
        }
        if (!country.isEnabled())
        {
            qualificationObj.setCountry("NA");
            qualificationObj.setCountryId("0");
        }
        if (!city.isEnabled())
        {
            qualificationObj.setCity("NA");
            qualificationObj.setCityId("0");
        }
        if (!rating.isEnabled())
        {
            qualificationObj.setGrade("NA");
            qualificationObj.setGradeId("0");
        }
        if (!university.isEnabled())
        {
            qualificationObj.setUniversity("NA");
            qualificationObj.setUniversityId("0");
        }
        // The institution is saved by the visibility of its row, not by its enabled state. A
        // hidden row is stored as "NA", which init reads as "show the university row".
        if (institutionLinearLayout.getVisibility()==View.VISIBLE)
        {
            qualificationObj.setInstitutionName(institution.getText().toString());
        }else
        {
            qualificationObj.setInstitutionName("NA");
        }

        // A disabled date is stored as "0", the marker that init checks for the date.
        if (gradDate.isEnabled()) {
            qualificationObj.setGraduationDate(gradDateValue);

        }else
            {
                qualificationObj.setGraduationDate("0");
            }

        // An enabled attachment keeps the current fileData and userFileName, while its extension
        // and size stay as set by onActivityResult or onDeleteAttachClick. A disabled one is
        // stored with "NA" name, content and extension and size "0".
        if (attachfile.isEnabled())
        {
            qualificationObj.setFileContent(fileData);
            qualificationObj.setFileName(userFileName);
        }else
            {
                qualificationObj.setFileName("NA");
                qualificationObj.setFileContent("NA");
                qualificationObj.setFileExtention("NA");
                qualificationObj.setFileSize("0");
            }

        // This is the only write to Hawk in this method. The in-memory qualificationObj now also
        // holds the markers.
        Hawk.put("qualificationObj",qualificationObj);
    }


    /**
     * Starts a file pick, which needs READ_EXTERNAL_STORAGE. Without it, the permission is
     * requested, and onRequestPermissionsResult calls this method again once it is granted. With
     * it, a chooser opens for PDFs and images, and its result arrives in onActivityResult under
     * REQUESTFile.
     */
    public void onAttachClick() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches request the permission in the same way; no rationale is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                requestPermissions(
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);
            } else {
                requestPermissions(
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);
            }
        } else {
            Intent intent = new Intent();
            intent.setType("*/*");
            String[] mimeTypes = {"application/pdf", "image/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "اخترالملف"), REQUESTFile);
        }

    }
    /**
     * true means the attach button adds a file, false means a file is held and the button removes
     * it. A successful pick and the restore in init set it false; onDeleteAttachClick sets it
     * true.
     */
    boolean can_add=true;
    /**
     * Clears every file field in qualificationObj and the local copies, and resets the button's
     * text, background and icon to add mode. The qualification type watcher also calls it, so
     * changing the type always drops any attached file.
     */
    public void onDeleteAttachClick()
    {
        fileName.setText(R.string.add_attachment_msg);
        qualificationObj.setFileName("");
        qualificationObj.setFileContent("");
        qualificationObj.setFileExtention("");
        qualificationObj.setFileSize("");
        fileData="";userFileName ="";
        attachfile.setBackgroundResource(R.drawable.green_box);
        attach_file_image.setImageResource(R.drawable.cloud_computing);
        can_add=true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onAttachClick();
                }
                return;
            }
        }
    }


    /**
     * Handles the chooser result. The path comes from BaseActivity.getPath: null is an error, and
     * empty falls back to the URI's last path segment. The extension is taken from the content
     * MIME type and the size from the file descriptor, in KB. A file is accepted only if its path
     * yields Base64 data, its extension is jpeg, jpg, tiff, gif, png or pdf, and it is under 2048
     * KB. It is then stored with a generated name and the button switches to remove mode.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file chooser's request code is handled, and only when a content URI came back.
        if (requestCode == REQUESTFile && data != null&& data.getData() != null) {

            ContentResolver cR;
            Uri uri = data.getData();
            Uri selectedImage = data.getData();
            String path = BaseActivity.getPath(getActivity(),selectedImage);
            if (path!=null){
                if (path.isEmpty()){
                    path = uri.getLastPathSegment();
                }
                try {
                    cR = getActivity().getContentResolver();
                    String fileAttachType;
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // getExtensionFromMimeType maps for example "image/png" to "png" and
                    // "application/pdf" to "pdf". When no extension is known the result is null,
                    // and the check below rejects the file.
                    fileAttachType = mime.getExtensionFromMimeType(cR.getType(uri));

                    ParcelFileDescriptor fileDescriptor =
                            getActivity().getContentResolver().openFileDescriptor(uri, "r");
                    // Integer division truncates. 2,097,151 bytes gives 2047 KB and is accepted,
                    // while 2,097,152 bytes gives 2048 KB and is refused by the 2048 test.
                    long file_size = fileDescriptor.getStatSize()/1024; //file size in KB
                    fileDescriptor.close();

                    // The file is read here only to test that it yields data. It is read again
                    // into fileData once all checks pass.
                    if (!path.isEmpty() && !getFileData(path).isEmpty() && fileAttachType!= null) {
                        if (!fileAttachType.equals("jpeg") && !fileAttachType.equals("jpg") && !fileAttachType.equals("tiff") && !fileAttachType.equals("gif") && !fileAttachType.equals("png")
                                && !fileAttachType.equals("pdf")) {

                            Toast.makeText(getActivity(), "صيغة الملف لاتتطابق مع الشروط", Toast.LENGTH_LONG).show();
                        } else {

                            if (file_size < 2048) {


                                fileData = getFileData(path);
                                // The stored name ignores the user's own file name. It is
                                // "newRequest" followed by a yyyyMMdd_HHmmss timestamp, with
                                // Locale.ENGLISH ensuring ASCII digits.
                                String currentDateandTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                                userFileName = "newRequest" + currentDateandTime;

                                fileName.setText(R.string.attachment_file_msg);
                                qualificationObj.setFileContent(fileData);
                                qualificationObj.setFileName(userFileName);
                                qualificationObj.setFileExtention(fileAttachType);
                                // The size is stored as decimal text in KB, for example "356".
                                qualificationObj.setFileSize("" + file_size);


                                fileName.setText(R.string.attachment_file_msg);
                                attachfile.setBackgroundResource(R.drawable.light_blue_box);
                                attach_file_image.setImageResource(R.drawable.x_mark);
                                can_add=false;
                            } else {
                                Toast.makeText(getActivity(), "حجم الملف الذي تم اختياره تجاوز الـ 2MB", Toast.LENGTH_LONG).show();
                            }
                        }

                    }else {
                        Toast.makeText(getActivity(), "حدث خطأ أثناء اختيار الملف", Toast.LENGTH_LONG).show();
                    }

                }catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "حدث خطأ أثناء اختيار الملف", Toast.LENGTH_LONG).show();
                }

            }else{
                Toast.makeText(getActivity(), "حدث خطأ أثناء اختيار الملف", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the whole file as Base64, using Android's DEFAULT flags, which add line breaks. Any
     * read error returns "". fileData is left to the caller, so a rejected file is not kept.
     */
    String getFileData(String path) {
        // Opened here so that the finally block can close it on both the success and the failure
        // path.
        InputStream inputStream = null;
        try {
            File file = new File(path);
            inputStream = new FileInputStream(file);
            // The buffer is sized from the file length cast to int, and the whole file is read
            // into it in one call.
            byte[] bytes = new byte[(int) file.length()];

            inputStream.read(bytes);


            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Receives every lookup reply. It first marks that lookup done, before looking at the result,
     * so a failed lookup still unblocks Next and Back. A 200 reply with a body is parsed as a JSON
     * array into the matching list, which is then bound to its dropdown with a watcher that maps
     * the selected text to a name and id in qualificationObj. A 401 opens the login screen, and
     * any other code, a null body or bad JSON shows an error toast.
     */
    @Override
    public void onTaskCompleted(String response, int code, int type) {
        // A step left by a dot while its lookups load is no longer attached: their replies are dropped.
        if (!isAdded())
            return;
        // Cleared by whichever reply arrives first.
        checkTask=false;
        if(type==1){
            flag_task1=true;
        }
        if(type==5){
            flag_task2=true;
        }
        if(type==6){
            flag_task3=true;
        }
        if(type==7){
            flag_task4=true;
        }
        if(type==8){
            flag_task5=true;
        }
        // The progress bar hides only when the last of the five outstanding lookups has replied.
        if (flag_task1&&flag_task2&&flag_task3
                &&flag_task4&&flag_task5){
            PB.setVisibility(View.GONE);}
        if (code==200){
            if(response != null){
                try{
                    if (type==1)
                    {
                        // The placeholder sits at index 0 with id "", and entries whose name is
                        // the text "null" are skipped. JSON null comes back from getString as that
                        // text.
                        qualidicationTypes.add(new LookupObj(getString(R.string.select_qua),""));
                        JSONArray dataArray  = new JSONArray(response);
                        for(int i=0;i<dataArray.length();i++)
                        {
                            if (!dataArray.getJSONObject(i).getString("QualificationName").equals("null"))
                            {
                                String qualificationName = dataArray.getJSONObject(i).getString("QualificationName");
                                // Each run of three spaces is removed, so "A   B" becomes "AB".
                                qualificationName = qualificationName.replaceAll("   ","");
                                    qualidicationTypes.add(new LookupObj(qualificationName
                                            , "" + dataArray.getJSONObject(i).getInt("QualificationID")));
                            }
                        }
                        final ArrayAdapter<LookupObj> adapter = new ArrayAdapter<LookupObj>(getActivity(),R.layout.custom_spin_item,R.id.itemTitleTVCustomSpin,qualidicationTypes);
                        adapter.setDropDownViewResource(R.layout.custom_spinner);

                        // A threshold of 1 shows suggestions after one typed character. A click
                        // shows the whole list without typing.
                        qualiType.setThreshold(1);
                        qualiType.setAdapter(adapter);


                        qualiType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qualiType.showDropDown();
                            }
                        });

                        qualiType.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The text is matched against the list by exact name. Dependent
                                // fields are reset only when the match is a different
                                // qualification type than the one already held, so choosing the
                                // same type again keeps every field as it was.
                                int index = indexOf(qualidicationTypes, s.toString());
                                if (index != -1 && !qualificationObj.getQualificationTypeId().equals(qualidicationTypes.get(index).getId())) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                                    qualificationObj.setQualificationTypeId(qualidicationTypes.get(index).getId());
                                    qualificationObj.setQualificationType(qualidicationTypes.get(index).getName());

                                    // Ids "1" and "2" disable every other field and hide the
                                    // attachment section. Ids "3", "5" and "7" keep only the date
                                    // and the attachment. Ids "4" and "6" add the university. Any
                                    // other id enables all fields. In each branch, clearing a
                                    // dropdown's text fires its own watcher, if its lookup has
                                    // arrived, which finds no match and resets that field in
                                    // qualificationObj to the placeholder at index 0.
                                    if(qualidicationTypes.get(index).getId().equals("1")||qualidicationTypes.get(index).getId().equals("2"))
                                    {
                                        major.setEnabled(false);
                                        major.setText("");
                                        major.setHint("");

                                        country.setEnabled(false);
                                        country.setText("");
                                        country.setHint("");

                                        city.setEnabled(false);
                                        city.setText("");
                                        city.setHint("");

                                        rating.setEnabled(false);
                                        rating.setText("");
                                        rating.setHint("");

                                        university.setEnabled(false);
                                        university.setText("");
                                        university.setHint("");


                                        gradDate.setEnabled(false);
                                        gradDate.setText("");
                                        gradDate.setHint("");
                                        gradDateValue = "";

                                        // The button is disabled before the file is cleared, so
                                        // saveViewValues will store the attachment with the "NA"
                                        // markers.
                                        attachfile.setEnabled(false);
                                        onDeleteAttachClick();
                                        attchmentLinearLayout.setVisibility(View.GONE);

                                        universityLinearLayout.setVisibility(View.VISIBLE);
                                        institutionLinearLayout.setVisibility(View.GONE);
                                        institution.setEnabled(false);
                                        institution.setText("");
                                        institution.setHint("");

                                        majorStar.setVisibility(View.INVISIBLE);
                                        countryStar.setVisibility(View.INVISIBLE);
                                        cityStar.setVisibility(View.INVISIBLE);
                                        gradeStar.setVisibility(View.INVISIBLE);
                                        universityStar.setVisibility(View.INVISIBLE);
                                        instStar.setVisibility(View.INVISIBLE);
                                        gradDateStar.setVisibility(View.INVISIBLE);
                                    }
                                    else if(qualidicationTypes.get(index).getId().equals("3")||
                                            qualidicationTypes.get(index).getId().equals("5")||qualidicationTypes.get(index).getId().equals("7"))
                                    {
                                        major.setEnabled(false);
                                        major.setText("");
                                        major.setHint("");

                                        country.setEnabled(false);
                                        country.setText("");
                                        country.setHint("");

                                        city.setEnabled(false);
                                        city.setText("");
                                        city.setHint("");

                                        rating.setEnabled(false);
                                        rating.setText("");
                                        rating.setHint("");

                                        university.setEnabled(false);
                                        university.setText("");
                                        university.setHint("");
                                        universityLinearLayout.setVisibility(View.VISIBLE);

                                        institutionLinearLayout.setVisibility(View.GONE);
                                        institution.setEnabled(false);
                                        institution.setText("");
                                        institution.setHint("");

                                        gradDate.setEnabled(true);
                                        gradDate.setText("");
                                        gradDateValue = "";
                                        gradDate.setHint(" سنة التخرج");

                                        attachfile.setEnabled(true);
                                        attchmentLinearLayout.setVisibility(View.VISIBLE);

                                        onDeleteAttachClick();

                                        majorStar.setVisibility(View.INVISIBLE);
                                        countryStar.setVisibility(View.INVISIBLE);
                                        cityStar.setVisibility(View.INVISIBLE);
                                        gradeStar.setVisibility(View.INVISIBLE);
                                        universityStar.setVisibility(View.INVISIBLE);
                                        instStar.setVisibility(View.INVISIBLE);
                                        gradDateStar.setVisibility(View.VISIBLE);
                                    }
                                    else if(qualidicationTypes.get(index).getId().equals("4")||
                                            qualidicationTypes.get(index).getId().equals("6"))
                                    {
                                        major.setEnabled(false);
                                        major.setText("");
                                        major.setHint("");

                                        country.setEnabled(false);
                                        country.setText("");
                                        country.setHint("");

                                        city.setEnabled(false);
                                        city.setText("");
                                        city.setHint("");

                                        rating.setEnabled(false);
                                        rating.setText("");
                                        rating.setHint("");

                                        institutionLinearLayout.setVisibility(View.GONE);
                                        institution.setText("");

                                        universityLinearLayout.setVisibility(View.VISIBLE);
                                        university.setEnabled(true);
                                        university.setHint(getString(R.string.select_university));
                                        university.setText("");

                                        gradDate.setEnabled(true);
                                        gradDate.setText("");
                                        gradDateValue = "";
                                        gradDate.setHint(" سنة التخرج");

                                        attachfile.setEnabled(true);
                                        attchmentLinearLayout.setVisibility(View.VISIBLE);

                                        onDeleteAttachClick();

                                        majorStar.setVisibility(View.INVISIBLE);
                                        countryStar.setVisibility(View.INVISIBLE);
                                        cityStar.setVisibility(View.INVISIBLE);
                                        gradeStar.setVisibility(View.INVISIBLE);
                                        universityStar.setVisibility(View.VISIBLE);
                                        instStar.setVisibility(View.INVISIBLE);
                                        gradDateStar.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        major.setEnabled(true);
                                        major.setText("");
                                        major.setHint(R.string.select_major);

                                        country.setEnabled(true);
                                        country.setText("");
                                        country.setHint(R.string.select_country);

                                        city.setEnabled(true);
                                        city.setText("");
                                        city.setHint(R.string.select_city);

                                        rating.setEnabled(true);
                                        rating.setText("");
                                        rating.setHint(R.string.select_edugrade);

                                        institution.setEnabled(true);
                                        institution.setText("");
                                        institution.setHint(R.string.enter_institution);

                                        university.setEnabled(true);
                                        university.setText("");
                                        university.setHint(getString(R.string.select_university));

                                        gradDate.setEnabled(true);
                                        gradDate.setText("");
                                        gradDateValue = "";
                                        gradDate.setHint(" سنة التخرج");

                                        attachfile.setEnabled(true);
                                        attchmentLinearLayout.setVisibility(View.VISIBLE);
                                        onDeleteAttachClick();

                                        majorStar.setVisibility(View.VISIBLE);
                                        countryStar.setVisibility(View.VISIBLE);
                                        cityStar.setVisibility(View.VISIBLE);
                                        gradeStar.setVisibility(View.VISIBLE);
                                        universityStar.setVisibility(View.VISIBLE);
                                        instStar.setVisibility(View.VISIBLE);
                                        gradDateStar.setVisibility(View.VISIBLE);
                                    }
                                } else if (index==-1) {
                                    qualificationObj.setQualificationTypeId(qualidicationTypes.get(0).getId());
                                    qualificationObj.setQualificationType(qualidicationTypes.get(0).getName());
                                }else {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                }
                            }
                        });

                        return;
                    }
                    if (type==5)
                    {
                        countries.add(new LookupObj(getString(R.string.select_country),""));
                        JSONArray dataArray  = new JSONArray(response);
                        for(int i=0;i<dataArray.length();i++)
                        {
                            if (!dataArray.getJSONObject(i).getString("CountryName").equals("null")) {
                                countries.add(new LookupObj(dataArray.getJSONObject(i).getString("CountryName"), "" + dataArray.getJSONObject(i).getInt("CountryID")));
                            }
                        }
                        final ArrayAdapter<LookupObj> adapter = new ArrayAdapter<LookupObj>(getActivity(),R.layout.custom_spin_item,R.id.itemTitleTVCustomSpin,countries);
                        adapter.setDropDownViewResource(R.layout.custom_spinner);
                        country.setThreshold(1);
                        country.setAdapter(adapter);

                        country.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                country.showDropDown();
                            }
                        });

                        country.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int index = indexOf(countries, s.toString());
                                if (index != -1) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                    qualificationObj.setCountryId(countries.get(index).getId());
                                    qualificationObj.setCountry(countries.get(index).getName());
                                    // Country id "1" uses the university list and requires a city.
                                    // Any other country swaps the university row for the free-text
                                    // institution field and disables the city. Each branch also
                                    // sets its own text size, 10 or 12.
                                    if (countries.get(index).getId().equals("1"))
                                    {
                                        country.setTextSize(10);
                                        institutionLinearLayout.setVisibility(View.GONE);
                                        institution.setText("");

                                        universityLinearLayout.setVisibility(View.VISIBLE);
                                        university.setEnabled(true);
                                        university.setHint(getString(R.string.select_university));
                                        university.setText("");

                                        city.setEnabled(true);
                                        city.setHint(R.string.select_city);
                                        city.setText("");

                                        cityStar.setVisibility(View.VISIBLE);
                                        universityStar.setVisibility(View.VISIBLE);
                                        instStar.setVisibility(View.INVISIBLE);

                                    }else
                                    {
                                        country.setTextSize(12);
                                        institutionLinearLayout.setVisibility(View.VISIBLE);
                                        institution.setEnabled(true);
                                        institution.setText("");

                                        universityLinearLayout.setVisibility(View.GONE);
                                        university.setText("");

                                        city.setEnabled(false);
                                        city.setHint("");
                                        city.setText("");

                                        cityStar.setVisibility(View.INVISIBLE);
                                        universityStar.setVisibility(View.INVISIBLE);
                                        instStar.setVisibility(View.VISIBLE);


                                    }
                                } else {
                                    // With no exact match, the country falls back to the
                                    // placeholder with id "".
                                    qualificationObj.setCountryId(countries.get(0).getId());
                                    qualificationObj.setCountry(countries.get(0).getName());
                                }
                            }
                        });
                        return;
                    }
                    if (type==6)
                    {
                        majors.add(new LookupObj(getString(R.string.select_major),""));
                        JSONArray dataArray  = new JSONArray(response);
                        for(int i=0;i<dataArray.length();i++)
                        {
                            if (!dataArray.getJSONObject(i).getString("QualificationMajorName").equals("null")){
                                majors.add(new LookupObj(dataArray.getJSONObject(i).getString("QualificationMajorName"), "" + dataArray.getJSONObject(i).getInt("QualificationMajorID")));
                            }
                        }
                        final ArrayAdapter<LookupObj> adapter = new ArrayAdapter<LookupObj>(getActivity(),R.layout.custom_spin_item,R.id.itemTitleTVCustomSpin,majors);
                        adapter.setDropDownViewResource(R.layout.custom_spinner);

                        major.setThreshold(1);
                        major.setAdapter(adapter);
                        major.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                major.showDropDown();
                            }
                        });
                        major.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int index = indexOf(majors, s.toString());
                                if (index != -1) {
                                    // The text shrinks for long names: more than 25 characters
                                    // gives size 9, 21 to 25 characters gives 10, and shorter
                                    // names give 12. A 22-character major is therefore shown at
                                    // size 10.
                                    if (s.length()>25)
                                        major.setTextSize(9);
                                    else if(s.length()>20)
                                        major.setTextSize(10);
                                    else
                                        major.setTextSize(12);
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                    qualificationObj.setMajorId(majors.get(index).getId());
                                    qualificationObj.setMajor(majors.get(index).getName());
                                } else {
                                    qualificationObj.setMajorId(majors.get(0).getId());
                                    qualificationObj.setMajor(majors.get(0).getName());
                                }

                            }
                        });


                        return;
                    }
                    if (type==7)
                    {
                        universites.add(new LookupObj(getString(R.string.select_university),""));
                        JSONArray dataArray  = new JSONArray(response);
                        for(int i=0;i<dataArray.length();i++)
                        {
                            // University and grade ids are read with getString, while the other
                            // lookups use getInt. Both give the same decimal text for an integer
                            // id.
                            if (!dataArray.getJSONObject(i).getString("UniversityName").equals("null"))
                                universites.add(new LookupObj(dataArray.getJSONObject(i).getString("UniversityName"), dataArray.getJSONObject(i).getString("UniversityID")));
                        }
                        final ArrayAdapter<LookupObj> adapter = new ArrayAdapter<LookupObj>(getActivity(),R.layout.custom_spin_item,R.id.itemTitleTVCustomSpin,universites);
                        adapter.setDropDownViewResource(R.layout.custom_spinner);
                        university.setThreshold(1);
                        university.setAdapter(adapter);

                        university.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                university.showDropDown();
                            }
                        });
                        university.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int index = indexOf(universites, s.toString());
                                if (index != -1) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                    qualificationObj.setUniversityId(universites.get(index).getId());
                                    qualificationObj.setUniversity(universites.get(index).getName());
                                } else {
                                    // As in the other lookups, unmatched text resets the
                                    // university to the placeholder with id "".
                                    qualificationObj.setUniversityId(universites.get(0).getId());
                                    qualificationObj.setUniversity(universites.get(0).getName());
                                }
                            }
                        });
                        return;
                    }
                    if (type==8)
                    {
                        grades.add(new LookupObj(getString(R.string.select_edugrade),""));
                        JSONArray dataArray  = new JSONArray(response);
                        for(int i=0;i<dataArray.length();i++)
                        {
                            if (!dataArray.getJSONObject(i).getString("GradeName").equals("null"))
                                grades.add(new LookupObj(dataArray.getJSONObject(i).getString("GradeName"), dataArray.getJSONObject(i).getString("GradeID")));
                        }
                        final ArrayAdapter<LookupObj> adapter = new ArrayAdapter<LookupObj>(getActivity(),R.layout.custom_spin_item,R.id.itemTitleTVCustomSpin,grades);
                        adapter.setDropDownViewResource(R.layout.custom_spinner);
                        rating.setThreshold(1);
                        rating.setAdapter(adapter);
                        rating.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rating.showDropDown();
                            }
                        });
                        rating.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int index = indexOf(grades, s.toString());
                                if (index != -1) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                    qualificationObj.setGradeId(grades.get(index).getId());
                                    qualificationObj.setGrade(grades.get(index).getName());
                                } else {
                                    // Unmatched text resets the grade to the placeholder with id
                                    // "".
                                    qualificationObj.setGradeId(grades.get(0).getId());
                                    qualificationObj.setGrade(grades.get(0).getName());
                                }
                            }
                        });

                        return;
                    }

                }catch (JSONException jx){
                    // A malformed reply shows a general error and leaves that list with only the
                    // entries added before the failure.
                    Toast.makeText(getActivity(),getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            }else
            {
                Toast.makeText(getActivity(),getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }

        }else if(code==401)
        {
            // A 401 starts the login screen on top of the flow; this fragment and its saved state
            // stay as they are.
            Intent intentLogin =new Intent(getActivity(), Login_UI.class);
            startActivity(intentLogin);
            Toast.makeText(getActivity(),"انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        }else
        {
            Toast.makeText(getActivity(),getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }


    }
    /**
     * Exact, case-sensitive name match, returning the first matching position or -1 when nothing
     * matches. Text equal to a placeholder's name returns 0, the same index the watchers use as
     * their fallback.
     */
    int indexOf(ArrayList<LookupObj> data,String s)
    {
        for (int i=0;i<data.size();i++)
        {
            if (s.equals(data.get(i).getName()))
                return i;
        }
        return -1;

    }


    /**
     * Compares each spinner item with the string through the item's equals. It returns the last
     * matching position, or 0 when nothing matches, which cannot be told apart from a match at
     * position 0.
     */
    public int getIndexOfSpinner(Spinner spinner, String myString)
    {

        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }

    /**
     * Maps each Arabic-Indic digit to its ASCII digit and leaves all other characters unchanged,
     * so "١٤٤٠" becomes "1440". pick_date uses it so that the stored date value holds only ASCII
     * digits.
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
