/*
 * Final step of a new-request flow: it shows a read-only summary of the personal, job and
 * qualification data kept in Hawk storage and sends them to the web service as one request.
 * onStart builds the screen once: init binds views and listeners, setViewValues fills the three
 * sections, and setReqReason fills the reason spinner. send checks the chosen reason, the
 * agreement box and connectivity, then starts a CustomTask whose reply returns through
 * onTaskCompleted. The three sections form an accordion driven by expandOrCollapse, which tracks
 * the open section in the preSelected fields; the host NewReqMain supplies the shared next, back
 * and cancel controls and the step indicators.
 */
package sa.gov.dratefen.bayanati.NewReq;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

import sa.gov.dratefen.bayanati.Adapters.CustomSpinner;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.JobObj;
import sa.gov.dratefen.bayanati.DataModel.LookupObj;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.DataModel.QualificationObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

/**
 * Implements onTaskComplete so the CustomTask started in send can report its HTTP code and body
 * back to onTaskCompleted on this fragment.
 */
public class Summary extends Fragment implements onTaskComplete {
    LinearLayout personalInfoButton;
    ImageView personalArrow;
    LinearLayout personalInfoArea;
    LinearLayout jobInfoArea;
    LinearLayout jobInfoButton;
    ImageView jobInfoArrow;

    LinearLayout qualificationArea;
    ImageView qualificationArrow;
    LinearLayout qualificationButton;

    CheckBox agreeCB;
    Spinner reqReason;

    ProgressBar PB;

    LinearLayout send;
    LinearLayout back;

    /**
     * The accordion's open section: its content area, arrow and title box. All three are null
     * together when every section is closed, and set together when one is open.
     */
    LinearLayout preSelectedButton = null;
    ImageView preSelectedArrow = null;
    LinearLayout preSelectedTitle = null;
    /**
     * Text written into summary fields whose source value is the "NA" sentinel or a "0" date, so
     * those rows show blank.
     */
    String empty = "";

    //Personal INFo Views
    TextView civilId;
    TextView name;
    TextView DOB;
    TextView DOBPlace;
    TextView gender;
    TextView nationality;
    TextView saveNo;
    TextView saveDate;
    TextView savePlace;
    TextView email;
    TextView mobile;
    TextView specialNeed1;
    TextView specialNeed2;
    LinearLayout saveNoSummaryLL;
    LinearLayout specialNeedsWithoutSaveDataLL;
    TextView next_text;
    //Job INFo Views
    TextView degree;
    TextView gov;
    TextView slm;
    TextView mrtbah;
    TextView jobTitle;
    TextView hireDate;
    TextView startDate;
    TextView prevouisGov;
    TextView jobStat;
    RelativeLayout admin_work_place_title_RL;
    RelativeLayout admin_work_place_value_RL;
    TextView admin_work_place_TV;

    //Qualification INFo Views
    TextView qualificationType;
    TextView major;
    TextView country;
    TextView city;
    TextView rating;
    TextView university_title;
    TextView university;
    TextView gradDate;
    TextView attachment;

    TextView cancel_req;

    PersonalObj personalObj;
    JobObj jobObj;
    QualificationObj qualificationObj;

    BayanatiWS bayanatiWs;
    CustomTask getTask;

    ConnectionCheck connectionCheck;
    MyPreferences preferences;
    /**
     * Id of the chosen request reason. The empty string means the spinner is still on its
     * placeholder, and send refuses to submit in that state.
     */
    String requestReason = "";

    /**
     * Cleared after the first onStart so that later restarts keep the current bindings, spinner
     * choice and accordion state.
     */
    boolean fragment_start = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout. Views are looked up later through the activity in init, once
        // this view is attached.
        View view = inflater.inflate(R.layout.activity_summary, container, false);
        return view;
    }

    @Override

    public void onStart() {
        super.onStart();
        // onStart runs on every restart. Without this guard setViewValues would call
        // onPersonalInfoClick again, which would close the personal section if it were already
        // open.
        if (fragment_start) {
            ((NewReqMain) getActivity()).forceRTLIfSupported();
            // init must run first, because setViewValues and setReqReason write to the views and
            // to bayanatiWs and preferences, which it creates.
            init();
            setViewValues();
            setReqReason();
            fragment_start = false;
        }
    }

    public void send() {
        // The checks run in order: reason, then agreement, then network. Only the first failing
        // check shows a toast, and nothing is sent.
        if (requestReason.isEmpty()) {
            Toast.makeText(getActivity(), "الرجاء اختيار سبب إنشاء الطلب", Toast.LENGTH_LONG).show();
            return;
        }
        if (!agreeCB.isChecked()) {
            Toast.makeText(getActivity(), "يرجى الموافقه على التعهد أولاً", Toast.LENGTH_LONG).show();
            return;
        }
        if (ConnectionCheck.CheckConnectionStatus(getActivity())) {
            // Builds the request body from the three objects loaded in setViewValues plus the
            // reason id, so it reflects what the summary shows.
            String input = bayanatiWs.getAddNewReqInput(personalObj, jobObj, qualificationObj, requestReason);
            // Controls are locked before the task starts so a second tap cannot send a duplicate
            // request. onTaskCompleted unlocks them whatever the result.
            disableORenableViews(false);
            // The endpoint is the service domain plus the add-request path. The token saved under
            // "Token" goes along with the call, and an empty token is passed when none is stored.
            getTask = new CustomTask(this, bayanatiWs.getDomain3() + bayanatiWs.getAddReq(), input, 9, preferences.getString("Token", ""));
            PB.setVisibility(View.VISIBLE);
            getTask.execute();
        } else {
            Toast.makeText(getActivity(), "الرجاء التاكد من الاتصال بالانترنت", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves the host's step indicator back: the review dot and the line before it turn grey, and
     * the qualification dot becomes current. Then the container swaps back to the qualification
     * step.
     */
    public void onBackS() {
        ((NewReqMain)getActivity()).grey_dot(((NewReqMain)getActivity()).review);
        ((NewReqMain)getActivity()).grey_line(((NewReqMain)getActivity()).qualSummaryInfoLine);
        ((NewReqMain)getActivity()).current_dot(((NewReqMain)getActivity()).qualificationInfo);

        // A fresh QualificationInfo is created, so that step rebuilds its screen itself rather
        // than resuming an earlier instance.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new QualificationInfo()).commit();
    }

    void init() {
        // Lookups go through the activity, not this fragment's view. They work because onStart
        // runs after the fragment layout has been attached to the container.
        personalInfoButton = (LinearLayout) getActivity().findViewById(R.id.personalInfoSummary);
        personalArrow = (ImageView) getActivity().findViewById(R.id.personalInfoArrow);
        personalInfoArea = (LinearLayout) getActivity().findViewById(R.id.personalInfoArea);
        jobInfoArea = (LinearLayout) getActivity().findViewById(R.id.jobInfoArea);
        jobInfoButton = (LinearLayout) getActivity().findViewById(R.id.jobInfoSummary);
        jobInfoArrow = (ImageView) getActivity().findViewById(R.id.jobInfoArrow);
        qualificationArea = (LinearLayout) getActivity().findViewById(R.id.qualificationInfoArea);
        qualificationArrow = (ImageView) getActivity().findViewById(R.id.qualificationArrow);
        qualificationButton = (LinearLayout) getActivity().findViewById(R.id.qualificationSummary);
        agreeCB = (CheckBox) getActivity().findViewById(R.id.summaryCB);
        reqReason = (Spinner) getActivity().findViewById(R.id.reqReasonS);
        PB = (ProgressBar) getActivity().findViewById(R.id.summeryPB);
        // next, back and nextText belong to NewReqMain and are shared by every step. This step
        // relabels next as the send button and rebinds both click listeners to itself.
        send = (LinearLayout) ((NewReqMain) getActivity()).findViewById(R.id.next);
        back = (LinearLayout) ((NewReqMain) getActivity()).findViewById(R.id.back);
        next_text = (TextView) ((NewReqMain) getActivity()).findViewById(R.id.nextText);
        next_text.setText("إرسال الطلب");

        civilId = (TextView) getActivity().findViewById(R.id.civilIdS);
        name = (TextView) getActivity().findViewById(R.id.nameS);
        DOB = (TextView) getActivity().findViewById(R.id.DOBS);
        DOBPlace = (TextView) getActivity().findViewById(R.id.DOBPlaceS);
        gender = (TextView) getActivity().findViewById(R.id.genderS);
        nationality = (TextView) getActivity().findViewById(R.id.nationalityS);
        saveNo = (TextView) getActivity().findViewById(R.id.saveNoS);
        saveDate = (TextView) getActivity().findViewById(R.id.saveDateS);
        savePlace = (TextView) getActivity().findViewById(R.id.savePlaceS);
        email = (TextView) getActivity().findViewById(R.id.emailS);
        mobile = (TextView) getActivity().findViewById(R.id.mobileNoS);
        saveNoSummaryLL = (LinearLayout) getActivity().findViewById(R.id.saveDataSummaryLL);
        specialNeed1 = (TextView) getActivity().findViewById(R.id.specialNeeds1);
        specialNeedsWithoutSaveDataLL = (LinearLayout) getActivity().findViewById(R.id.specialNeedsWithoutSaveDataLL);
        specialNeed2 = (TextView) getActivity().findViewById(R.id.specialNeeds2);

        degree = (TextView) getActivity().findViewById(R.id.degreeS);
        gov = (TextView) getActivity().findViewById(R.id.govS);
        slm = (TextView) getActivity().findViewById(R.id.slmS);
        mrtbah = (TextView) getActivity().findViewById(R.id.mrtbahS);
        jobTitle = (TextView) getActivity().findViewById(R.id.jobTitleS);
        hireDate = (TextView) getActivity().findViewById(R.id.hireDateS);
        startDate = (TextView) getActivity().findViewById(R.id.startDateS);
        jobStat = (TextView) getActivity().findViewById(R.id.jobStatS);
        prevouisGov = (TextView) getActivity().findViewById(R.id.prevouisGovS);
        admin_work_place_title_RL = (RelativeLayout) getActivity().findViewById(R.id.admin_work_place_title_RL);
        admin_work_place_value_RL = (RelativeLayout) getActivity().findViewById(R.id.admin_work_place_value_RL);
        admin_work_place_TV = (TextView) getActivity().findViewById(R.id.admin_work_place_value);

        qualificationType = (TextView) getActivity().findViewById(R.id.qualificationTypeS);
        major = (TextView) getActivity().findViewById(R.id.majorS);
        country = (TextView) getActivity().findViewById(R.id.countryS);
        city = (TextView) getActivity().findViewById(R.id.cityS);
        rating = (TextView) getActivity().findViewById(R.id.ratingS);
        university_title = (TextView) getActivity().findViewById(R.id.universityTitleS);
        university = (TextView) getActivity().findViewById(R.id.universityS);
        gradDate = (TextView) getActivity().findViewById(R.id.gradDateS);
        attachment = (TextView) getActivity().findViewById(R.id.attachmentS);

        // The font is applied only to the agreement checkbox.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE SS Two Light.otf");

        agreeCB.setTypeface(font);

        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        // This preferences store holds the auth token read in send and the civil ID used to key
        // the one-time reason alert.
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));

        // Hawk has to be initialised before setViewValues reads the stored objects from it.
        Hawk.init(getActivity()).build();
        // Each listener delegates to a named method so the same actions can be called from code,
        // as setViewValues does with onPersonalInfoClick.
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackS();
            }
        });
        personalInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPersonalInfoClick();
            }
        });
        jobInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJoblInfoClick();
            }
        });
        qualificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQualificationInfoClick();
            }
        });

    }

    void setViewValues() {
        // All three objects must be present under these keys. Every field read below dereferences
        // them without a null check.
        personalObj=Hawk.get("personalObjInfo");
        jobObj=Hawk.get("jobObj");
        qualificationObj=Hawk.get("qualificationObj");
        //Set Personal Info
        civilId.setText(personalObj.getCivilID());
        name.setText(personalObj.getName());
        // An 8-character date is split 4-2-2 with separators, for example "19800715" becomes "1980
        // / 07 / 15". Any other length is shown as stored.
        if(personalObj.getDOB().length()==8){
            DOB.setText(personalObj.getDOB().substring(0,4)+" / "+personalObj.getDOB().substring(4,6)+" / "+personalObj.getDOB().substring(6,8));
        }else{
            DOB.setText(personalObj.getDOB());}
        DOBPlace.setText(personalObj.getDOBPlace());
        // Only the code "1" selects the first label. Every other value, including an empty one,
        // shows the second.
        if(personalObj.getGeneder().equals("1")){
            gender.setText("ذكر");
        }else{
            gender.setText("أنثى");
        }
        nationality.setText(personalObj.getNationality());

        // The flag is a string, so only the exact text "true" counts as yes. The same answer is
        // written to both special-needs rows because only one of them is visible at a time.
        if(personalObj.isSpecialNeeded().equals("true")){
            specialNeed1.setText("نعم");
            specialNeed2.setText("نعم");
        }else{
            specialNeed1.setText("لا");
            specialNeed2.setText("لا");
        }

        // Nationality id "1" shows the block with the save number, date and place and hides the
        // standalone special-needs row. Every other id does the reverse.
        if(personalObj.getNationalityId().equals("1")){
            specialNeedsWithoutSaveDataLL.setVisibility(View.GONE);
            saveNoSummaryLL.setVisibility(View.VISIBLE);
            // "0" and "" mean no value. In that case the text view is left as the layout set it,
            // with no blank written over it.
            if(!personalObj.getSaveNo().equals("0")&&!personalObj.getSaveNo().equals("")){
                saveNo.setText(personalObj.getSaveNo());}
            if(!personalObj.getSaveDate().equals("0")&&!personalObj.getSaveDate().equals("")){
                // Formatted 4-2-2 like the birth date, but with no length check. Any non-empty
                // value other than "0" must have at least 8 characters.
                saveDate.setText(personalObj.getSaveDate().substring(0,4)+" / "+personalObj.getSaveDate().substring(4,6)+" / "+personalObj.getSaveDate().substring(6,8));
            }
            if(!personalObj.getSavePlaceId().equals("0")&&!personalObj.getSavePlaceId().equals("")){
                savePlace.setText(personalObj.getSavePlace());}
        }else{
            specialNeedsWithoutSaveDataLL.setVisibility(View.VISIBLE);
            saveNoSummaryLL.setVisibility(View.GONE);
        }

        email.setText(personalObj.getEmail());
        mobile.setText(personalObj.getMobile());

        //Set Job Info
        gov.setText(personalObj.getGov());
        // Ministry, scale and grade are read from the personal object, not the job object, though
        // they are shown in the job section.
        slm.setText(personalObj.getScale());
        mrtbah.setText(personalObj.getGrade());

        degree.setText(jobObj.getDegree());
        jobTitle.setText(jobObj.getJobTitle());
        // Both dates are always split 4-2-2, so each must be a string of at least 8 characters.
        hireDate.setText(jobObj.getHireDate().substring(0,4)+" / "+jobObj.getHireDate().substring(4,6)+" / "+jobObj.getHireDate().substring(6,8));
        startDate.setText(jobObj.getStartDate().substring(0,4)+" / "+jobObj.getStartDate().substring(4,6)+" / "+jobObj.getStartDate().substring(6,8));
        // Working status codes 0, 1 and 2 each map to a label. Any other code leaves the status
        // view as the layout set it.
        if(jobObj.getIsWorking().equals("0")){
            jobStat.setText("على رأس العمل");}
        else if(jobObj.getIsWorking().equals("1")){
            jobStat.setText("ليس على رأس العمل");}
        else if(jobObj.getIsWorking().equals("2")){
            jobStat.setText("محظور من الخدمة");}
        // A previous-services value of "0" shows a fixed no-value label. Any other value shows the
        // prepared previous-ministry text.
        if(jobObj.getPrevouisServices().equals("0")){
            prevouisGov.setText("لا يوجد");}
        else{
            prevouisGov.setText(jobObj.getPreviousGovString());
        }
        //JOB ADMIN WORK PLACE
        if(jobObj.getJobAdminWorkPlaceId().equals("NA")){
            // The "NA" id hides the row. INVISIBLE keeps its space in the layout, so the rows
            // below do not shift.
            admin_work_place_title_RL.setVisibility(View.INVISIBLE);
            admin_work_place_value_RL.setVisibility(View.INVISIBLE);}
        else {
            admin_work_place_title_RL.setVisibility(View.VISIBLE);
            admin_work_place_value_RL.setVisibility(View.VISIBLE);
            admin_work_place_TV.setText(jobObj.getJobAdminWorkPlace());
        }


        //Set Qualification Info
        qualificationType.setText(qualificationObj.getQualificationType());
        // "NA" is the stored sentinel for an unset lookup. It is replaced by the blank text
        // instead of being displayed.
        if(qualificationObj.getMajor().equals("NA")){
            major.setText(empty);}
        else{
            major.setText(qualificationObj.getMajor());}

        if(qualificationObj.getCountry().equals("NA")){
            country.setText(empty);}
        else{
            country.setText(qualificationObj.getCountry());}

        if(qualificationObj.getCity().equals("NA")){
            city.setText(empty);}
        else{
            city.setText(qualificationObj.getCity());}

        if(qualificationObj.getGrade().equals("NA")){
            rating.setText(empty);}
        else {
            rating.setText(qualificationObj.getGrade());
        }

        // An institution name takes priority over the university. If it is set, the row title
        // switches to the institution label and the university value is ignored.
        if(qualificationObj.getInstitutionName().equals("NA")){
            university_title.setText("الجامعة");
            if(qualificationObj.getUniversity().equals("NA")){
                university.setText(empty);}
            else{
                university.setText(qualificationObj.getUniversity());}}
        else {
            university_title.setText("المؤسسة التعليمية");
            university.setText( qualificationObj.getInstitutionName());
        }

        // A graduation date of "0" means no date. Any other value is split 4-2-2 and needs at
        // least 8 characters.
        if(qualificationObj.getGraduationDate().equals("0")){
            gradDate.setText(empty);}
        else{
            gradDate.setText(qualificationObj.getGraduationDate().substring(0,4)+" / "+qualificationObj.getGraduationDate().substring(4,6)+" / "+qualificationObj.getGraduationDate().substring(6,8));}

        // Only the presence of file content is shown here, either "NA" or empty versus anything
        // else. The content itself is never displayed.
        if(qualificationObj.getFileContent().equals("NA")||qualificationObj.getFileContent().equals("")){
            attachment.setText("لا يوجد مرفقات");}
        else{
            attachment.setText("تم إرفاق الملف");
        }

        // Opens the personal section as the default. This works only because preSelectedButton is
        // still null on the first pass.
        onPersonalInfoClick();
    }

    /**
     * Kept as a field so the selection listener can map a spinner position back to its lookup id.
     */
    ArrayList<LookupObj>reqReasonsData;
    void setReqReason(){
        reqReasonsData=new ArrayList<>();
        // Index 0 is a placeholder with an empty id. Its position lines up with the listener's
        // check for position 0.
        reqReasonsData.add(new LookupObj("  سبب إنشاء الطلب ",""));
        reqReasonsData.add(new LookupObj("التقاعد","1"));
        reqReasonsData.add(new LookupObj("تصحيح البيانات","2"));
        // The spinner shows the closed item with custom_spinner_title and the drop-down rows with
        // custom_spinner.
        CustomSpinner adapter = new CustomSpinner(getActivity(), R.layout.custom_spinner_title, R.id.dgreeRightTitle, reqReasonsData);
        adapter.setDropDownViewResource(R.layout.custom_spinner);

        reqReason.setAdapter(adapter);
        reqReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any real reason stores its id, for example position 2 gives "2". Choosing the
                // placeholder clears the stored id.
                if(position!=0){
                    requestReason=reqReasonsData.get(position).getId();
                    bayanatiWs.getAddNewReqInput(personalObj, jobObj, qualificationObj, requestReason);

                    // The alert is shown once per civil ID
                    if(!preferences.containsKey("bayanati_req_reason_alert_msg"+ preferences.getString("civilID", ""))){
                        // The dialog is built fresh on each qualifying selection. It only informs
                        // the user and does not change requestReason.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // The dialog is not cancelable, so it can only be closed through its OK
                        // button, which is also the only place the shown-flag is written.
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.custom_dialog);
                        TextView msg=(TextView)dialog.findViewById(R.id.msg);
                        msg.setText("في حالة اختيار تقاعد سيتم تحديث البيانات لغرض قرب موعد تقاعدك و ذلك لتسريع إجراءات استحقاق التقاعد");
                        RelativeLayout dialogButton = (RelativeLayout) dialog.findViewById(R.id.ok);
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The key combines a fixed prefix with the stored civil ID. The
                                // flag is written only when the user presses OK.
                                preferences.putBoolean("bayanati_req_reason_alert_msg"+ preferences.getString("civilID", ""), true);
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }else{
                    // Clearing the id here makes send reject the request again once the user
                    // returns to the placeholder.
                    requestReason="";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onTaskCompleted(String response, int code, int type) {
        // The progress bar is hidden and the controls are re-enabled before the result is checked,
        // so every outcome leaves the screen usable.
        PB.setVisibility(View.GONE);
        disableORenableViews(true);
        if (code == 200) {
            if (response != null) {
                // On success the body is the request number, which is shown in the toast before
                // MainWindow opens.
                Toast.makeText(getActivity(), "تم إرسال الطلب بنجاح رقم الطلب :"+response, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), MainWindow.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        } else if (code == 401) {
            // A 401 means the session token was rejected, so the user is sent to the login screen.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A reply that arrives once the summary has left (another step's dot, a recreated activity)
     * would find no activity, so the send is cancelled with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // getTask is null if send never got past its checks.
        if (getTask != null)
            getTask.cancel(true);
    }

    void disableORenableViews(boolean state) {
        // The same set of controls is locked and unlocked together, including the host's cancel
        // button, so no navigation can happen during a send.
        send.setEnabled(state);
        back.setEnabled(state);
        agreeCB.setEnabled(state);
        reqReason.setEnabled(state);
        ((NewReqMain) getActivity()).cancel_button.setEnabled(state);
    }

    public void onPersonalInfoClick() {
        expandOrCollapse(personalInfoArea, personalArrow, personalInfoButton);
    }

    public void onJoblInfoClick() {
        expandOrCollapse(jobInfoArea, jobInfoArrow, jobInfoButton);
    }

    public void onQualificationInfoClick() {
        expandOrCollapse(qualificationArea, qualificationArrow, qualificationButton);
    }

    /**
     * Accordion with at most one section open. pressed is the content area, arrow its indicator
     * and title its header box. The open section is tracked in the three preSelected fields.
     */
    void expandOrCollapse(LinearLayout pressed, ImageView arrow, LinearLayout title) {
        // Nothing is open, so the pressed section opens: it becomes visible, gets an up arrow and
        // a green title, and is recorded as open.
        if (preSelectedButton == null) {
            pressed.setVisibility(View.VISIBLE);//_______SHOW
            preSelectedButton = pressed;
            arrow.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
            preSelectedArrow = arrow;
            title.setBackgroundResource(R.drawable.green_box_green_boarder);
            preSelectedTitle = title;
        } else if (preSelectedButton == pressed) {
            preSelectedButton.setVisibility(View.GONE);//___HIDE
            preSelectedButton = null;
            arrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
            preSelectedArrow = null;
            preSelectedTitle.setBackgroundResource(R.drawable.white_box_grey_boarder);
            preSelectedTitle = null;
        } else {
            // A different section is open. For example, with personal open, tapping job hides
            // personal, resets its arrow and title, then shows job and records it as the open
            // section.
            preSelectedButton.setVisibility(View.GONE);
            pressed.setVisibility(View.VISIBLE);
            preSelectedButton = pressed;

            arrow.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
            preSelectedArrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
            preSelectedArrow = arrow;

            preSelectedTitle.setBackgroundResource(R.drawable.white_box_grey_boarder);
            title.setBackgroundResource(R.drawable.green_box_green_boarder);
            preSelectedTitle = title;

        }
    }
}
