/*
 * Hosts a multi-step new-request form, swapping the step fragments PersonalInfo, JopInfo,
 * QualificationInfo and Summary into R.id.container. Draft data passes between steps through the
 * Hawk keys personalObjInfo, jobObj and qualificationObj. init clears the job and qualification
 * drafts, restores personal data from personalObjInfoBackup, wires the cancel dialog and opens the
 * personal step. The step handlers open a later step only when every earlier step's stored object
 * reports complete, and the dot and line helpers restyle the progress indicator.
 */
package sa.gov.dratefen.bayanati.NewReq;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.DataModel.JobObj;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.DataModel.QualificationObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class NewReqMain extends BaseActivity {
    /**
     * The step indicator dots and the lines between them, in order personal, job, qualification
     * and summary, restyled by the helper methods below.
     */
    public ImageView personalInfo, jobInfo, qualificationInfo, review;
    public RelativeLayout personalJobInfoLine, jobQualInfoLine, qualSummaryInfoLine;
    MyPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_req_main);
        setTitle("إنشاء طلب");
        forceRTLIfSupported();
        init();
    }

    void init() {
        personalInfo = findViewById(R.id.dot_personal_info);
        jobInfo = findViewById(R.id.dot_job_info);
        qualificationInfo = findViewById(R.id.dot_qual_info);
        review = findViewById(R.id.dot_summary);
        personalJobInfoLine = findViewById(R.id.line_personal_info);
        jobQualInfoLine = findViewById(R.id.line_job_info);
        qualSummaryInfoLine = findViewById(R.id.line_qual_info);
        Hawk.init(this).build();
        // Clearing these drafts means each visit starts with no job or qualification data, so the
        // later-step checks fail until those steps store new objects.
        Hawk.delete("jobObj");
        Hawk.delete("qualificationObj");
        // Copying the backup into the working key drops any personal edits left from an earlier
        // attempt.
        PersonalObj personalObj = Hawk.get("personalObjInfoBackup");
        Hawk.put("personalObjInfo", personalObj);
        preferences = MyPreferences.getInstance(this, getString(R.string.data_ws));

        cancel_button = findViewById(R.id.cancel_button);
        cancel_button.setVisibility(View.VISIBLE);
        // Cancel asks for confirmation in a dialog; only its yes button leaves the form, and no
        // simply closes the dialog.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(NewReqMain.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.custom_dialog2);
                TextView msg = dialog.findViewById(R.id.msg);
                msg.setText("هل أنت متأكد من إلغاء تقديم طلب جديد");
                final RelativeLayout yes = dialog.findViewById(R.id.yes);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A user flagged "freshUser" goes back to Login_UI with CLEAR_TOP.
                        // Otherwise MainWindow is started. Either way this activity is finished.
                        if (preferences.getBoolean("freshUser", false)) {
                            Intent intent = new Intent(NewReqMain.this, Login_UI.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(NewReqMain.this, MainWindow.class);
                            startActivity(intent);
                            finish();
                        }
                        // The dialog is closed after finish() is called; finish only schedules the
                        // activity's end, so this line still runs.
                        dialog.cancel();
                    }
                });
                RelativeLayout no = dialog.findViewById(R.id.no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The personal step is always shown first when the activity is created.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new PersonalInfo()).commit();

    }

    public void onPersonalInfoClicked(View view) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new PersonalInfo()).commit();
    }


    public void onJobInfoClicked(View view) {
        PersonalObj personalObj = Hawk.get("personalObjInfo");
        // The job step opens when the working personal object has non-empty GovId, ScaleId and
        // GradeId, a narrower test than the isDataStatus flag used by the later steps. For
        // example, GovId "5", ScaleId "2" and GradeId "" keep the user on the current step with a
        // toast.
        if (!personalObj.getGovId().isEmpty() && !personalObj.getScaleId().isEmpty() && !personalObj.getGradeId().isEmpty()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new JopInfo()).commit();
        } else {
            Toast.makeText(NewReqMain.this, "الرجاء إكمال البيانات الشخصية أولاً", Toast.LENGTH_LONG).show();
        }
    }


    public void onQualificationInfoClicked(View view) {
        PersonalObj personalObj = Hawk.get("personalObjInfo");
        // Checks run in step order, personal then job, so the first incomplete step decides the
        // toast. Hawk.contains comes before Hawk.get, so a cleared jobObj gives a toast rather
        // than a null object.
        if (!personalObj.isDataStatus()) {
            Toast.makeText(NewReqMain.this, "الرجاء إكمال البيانات الشخصية ", Toast.LENGTH_LONG).show();
        } else if (!Hawk.contains("jobObj")) {
            Toast.makeText(NewReqMain.this, "الرجاء إكمال البيانات الوظيفية ", Toast.LENGTH_LONG).show();
        } else {
            JobObj jobObj = Hawk.get("jobObj");
            if (!jobObj.isDataStatus()) {
                Toast.makeText(NewReqMain.this, "الرجاء إكمال البيانات الوظيفية ", Toast.LENGTH_LONG).show();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new QualificationInfo()).commit();
            }
        }

    }

    public void onSummaryClicked(View view) {

        PersonalObj personalObj = Hawk.get("personalObjInfo");
        if (!personalObj.isDataStatus()) {
            Toast.makeText(NewReqMain.this, "الرجاء إكمال البيانات الشخصية ", Toast.LENGTH_LONG).show();
        } else if (!Hawk.contains("jobObj")) {
            Toast.makeText(NewReqMain.this, "الرجاء إكمال البيانات الوظيفية ", Toast.LENGTH_LONG).show();
        } else {
            JobObj jobObj = Hawk.get("jobObj");
            if (!jobObj.isDataStatus()) {
                Toast.makeText(NewReqMain.this, "الرجاء إكمال البيانات الوظيفية ", Toast.LENGTH_LONG).show();
            } else {
                QualificationObj qualificationObj = Hawk.get("qualificationObj");
                // qualificationObj is tested for null directly, because init deletes it and no
                // contains check precedes this read.
                if (qualificationObj == null || !qualificationObj.isDataStatus()) {
                    Toast.makeText(NewReqMain.this, "الرجاء إكمال بيانات المؤهل ", Toast.LENGTH_LONG).show();
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new Summary()).commit();
                }
            }
        }
    }


    /**
     * complete_dot and current_dot both enlarge a dot to dot_big and differ only in colour, green
     * for a finished step and blue for the current one; grey_dot shrinks it back to dot_small.
     * Only the width and height of the existing layout params are changed.
     */
    public void complete_dot(ImageView dot) {
        dot.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dot_big);
        dot.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dot_big);
        dot.setImageResource(R.drawable.circle_green);
    }

    /**
     * Lines never change size; only their background switches between colorGreen here and
     * grey_text in grey_line.
     */
    public void complete_line(RelativeLayout line) {
        line.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen));
    }

    public void current_dot(ImageView dot) {
        dot.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dot_big);
        dot.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dot_big);
        dot.setImageResource(R.drawable.circle_blue);
    }

    public void grey_dot(ImageView dot) {
        dot.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dot_small);
        dot.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dot_small);
        dot.setImageResource(R.drawable.circle);
    }

    public void grey_line(RelativeLayout line) {
        line.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_text));
    }

    /**
     * Left empty without calling super, so the back key does nothing here, and the cancel dialog's
     * yes button is the way out of the form.
     */
    @Override
    public void onBackPressed() {
    }
}
