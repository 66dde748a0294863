/*
 * Shows one support request that the list screen stored in Hawk under "TechObj", then fetches its
 * reply and attachment from the server through CustomTask using the saved token. onTaskCompleted
 * fills the reply area and hands the Base64 attachment to set_file. set_file writes it to disk,
 * builds the Uri and sets click, after which tapping the attachment area opens it in an outside
 * viewer. Before Android N the write waits on the storage permission, asked for in
 * checkPremssionWrite and resumed in onRequestPermissionsResult. The load flag stops later starts
 * from redoing the fetch, and onStop cancels a fetch that is still running.
 */
package sa.gov.dratefen.bayanati.TechnicalSupport;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.TechnicalSupportObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class TechnicalSupportRequestDetails extends Fragment implements onTaskComplete {

    TextView technical_support_request_details, technical_support_request_reply, technical_support_request_date, technical_support_request_time, subjectTV, fileTitle;
    LinearLayout responseArea,attachment_area;
    TechnicalSupportObj data;
    /**
     * True only between getTask.execute() and onTaskCompleted, so onStop knows whether there is a
     * task to cancel.
     */
    boolean checkTask = false;
    CustomTask getTask;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    ProgressBar ts_detailsPB;
    RelativeLayout ts_detailsPB_area;
    MyPreferences preferences;
    /**
     * fileName, fileContent and fileExtension come from the "SupportAttachment" object; fileType
     * is copied from fileExtension only once set_file has written the file.
     */
    String fileName,fileType,fileExtension,fileContent;
    File file;
    ImageView attachImage;
    /**
     * Request code that onRequestPermissionsResult matches to resume writing the attachment.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE=88;
    /**
     * Uri of the written attachment: a FileProvider content Uri from N on, a file Uri before it;
     * it stays null until set_file succeeds.
     */
    Uri path=null;
    /**
     * click gates openFile until an attachment exists on disk; load is set after a successful
     * parse, so later starts, such as coming back from the viewer, keep the filled views and skip
     * the fetch.
     */
    boolean click=false,load=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.technical_support_request_details, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Everything here runs only until the first response has been parsed.
        if(!load) {
            ((MainWindow) getActivity()).setTitle("تفاصيل الطلب");
            ((MainWindow) getActivity()).forceRTLIfSupported();
            ((MainWindow) getActivity()).initBack(View.VISIBLE);
            init();
            getViewsValues();
        }
    }

    /**
     * Looks views up through the activity, so the layout inflated in onCreateView must already be
     * attached, which holds by onStart.
     */
    void init() {
        technical_support_request_details = (TextView) getActivity().findViewById(R.id.technical_support_request_details);
        technical_support_request_reply = (TextView) getActivity().findViewById(R.id.technical_support_request_details_reply);
        technical_support_request_date = (TextView) getActivity().findViewById(R.id.technical_support_request_details_date);
        technical_support_request_time = (TextView) getActivity().findViewById(R.id.technical_support_request_details_time);
        subjectTV = (TextView) getActivity().findViewById(R.id.requestSubjectTSRD);
        responseArea = (LinearLayout) getActivity().findViewById(R.id.responseAreaTSRD);
        attachment_area = (LinearLayout) getActivity().findViewById(R.id.attchmentFileArea);
        fileTitle = (TextView) getActivity().findViewById(R.id.attachTitleTSRD);
        attachImage = (ImageView) getActivity().findViewById(R.id.techSuppDIV);
        // Hawk has to be built before getViewsValues reads "TechObj".
        Hawk.init(getActivity()).build();
        ts_detailsPB = (ProgressBar) getActivity().findViewById(R.id.ts_detailsPB);
        ts_detailsPB_area = (RelativeLayout) getActivity().findViewById(R.id.ts_detailsPB_area);
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
        attachment_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
            }  });}

    /**
     * Fills the fields known locally from the stored request, then asks the server for the parts
     * only it has (the reply and the attachment).
     */
    void getViewsValues() {
        data = Hawk.get("TechObj");
        subjectTV.setText(data.getSupject());
        technical_support_request_details.setText(data.getDetails());
        technical_support_request_date.setText(data.getDate());
        technical_support_request_time.setText(data.getTime());
        if (connectionCheck.CheckConnectionStatus(getActivity())) {
            checkTask = true;
            ts_detailsPB_area.setVisibility(View.VISIBLE);
            // The request number goes as a "/" suffix to the request endpoint, for example "/57"
            // for number 57, with type 2 and the saved token or an empty string if none is saved.
            getTask = new CustomTask(this, bayanatiWs.getDomain4() + bayanatiWs.getGetReq(), "/" + data.getNumber(), 2, preferences.getString("Token", ""));
            getTask.execute();
        } else
            Toast.makeText(getActivity(), "الرجاء التاكد من الاتصال بالانترنت", Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing until set_file has set click; a "pdf" extension opens as application/pdf, and
     * any other extension opens as an image.
     */
    public void openFile() {
        if (click) {
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            if (fileType.equals("pdf")) {
                pdfIntent.setDataAndType(path, "application/pdf");
                // The read grant lets the outside viewer open the FileProvider content Uri;
                // NO_HISTORY keeps the viewer off the back stack.
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                // setFlags replaces any flags on the intent, which is empty at this point, so only
                // the read grant is set.
                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.setDataAndType(path, "image/*");}
            // With no app able to handle the type, startActivity throws ActivityNotFoundException
            // and a toast is shown instead.
            try {
                startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "حصل خطأ اثناء استعراض المرفق", Toast.LENGTH_SHORT).show();} }
    }
    @Override
    public void onTaskCompleted(String response, int code, int type) {
        // The spinner and checkTask are reset first, whatever the outcome.
        ts_detailsPB_area.setVisibility(View.GONE);
        checkTask = false;
        if (code == 200) {
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // org.json's getString returns the text "null" for a JSON null, so that string
                    // hides the reply area; a missing "Note" key throws and ends in the general
                    // error toast.
                    if(jsonObject.getString("Note").equals("null"))
                        responseArea.setVisibility(View.GONE);
                    else{
                        responseArea.setVisibility(View.VISIBLE);
                        technical_support_request_reply.setText(jsonObject.getString("Note"));
                    }if (jsonObject.isNull("SupportAttachment"))
                        fileTitle.setText("لايوجد مرفقات");
                    else {
                        // isNull above is true for both a missing key and a JSON null, so this
                        // branch runs only when an attachment object is present; each missing
                        // field throws JSONException.
                        JSONObject attachment= jsonObject.getJSONObject("SupportAttachment");
                        fileName=attachment.getString("FileName");
                        fileContent= attachment.getString("FileContents");
                        fileExtension=attachment.getString("FileExtension");
                        // From N the file goes to internal storage, which needs no permission.
                        // Before that, if permission is not yet granted, this asks for it and
                        // returns false; set_file then runs from onRequestPermissionsResult once
                        // the user grants it.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || checkPremssionWrite()){
                            set_file(); }}
                    // Not reached when parsing throws, so a failed parse lets the next start try
                    // again.
                    load=true; }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show(); } }
            else
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }else if (code == 401) {
            // 401 means the session token expired, so the login screen is opened.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(), "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى", Toast.LENGTH_LONG).show();}
        else {
            // Any other status shows an error and leaves this screen.
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
            getActivity().onBackPressed(); } }

    /**
     * From N on, every attachment goes to the one name "bayanati" in the app files directory, so
     * each write overwrites the last. Before N it goes to the external storage root under the last
     * part of fileName, for example "docs/a.pdf" becomes "a.pdf".
     */
    public void set_file() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            file = new File(getActivity().getFilesDir(), "bayanati");
        }else {
            File dir = Environment.getExternalStorageDirectory();
            file = new File(dir, new File(fileName).getName()); }
        OutputStream op=null;
        try {
            // On a failed open or write the method returns here, so path and click stay unset and
            // a tap on the attachment does nothing.
            byte[] decodedBytes = Base64.decode(fileContent, Base64.DEFAULT);
            op = new FileOutputStream(file);
            op.write(decodedBytes); }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return;}
        catch (IOException e) {
            e.printStackTrace();
            return;}
        finally {
            // Closes the stream on every path, including the early returns.
            try {
                if (op != null)
                    op.close(); }
            catch (IOException e) {
                e.printStackTrace();} }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            // FileProvider builds the Uri only for an authority declared as a provider; the stored
            // file must also lie inside a path that provider shares.
            path = FileProvider.getUriForFile(getActivity(),
                    "sa.gov.dratefen.bayanati.provider",
                    file);
        }
        else
            path= Uri.fromFile(file);
        // fileType is set only here, so openFile's comparison runs only after a successful write.
        fileType=fileExtension;
        // A PDF gets a fixed icon; any other type is loaded from the file itself as its own
        // preview.
        if (fileType.equals("pdf")) {
            attachImage.setImageResource(R.drawable.pdf);}
        else{ attachImage.setImageURI(path);}
        // Reached only when the file was written.
        click=true;
    }

    /**
     * Creates an empty file in the cache directory named from the last path segment of url. For
     * example ".../x/report.pdf" gives the prefix "report.pdf" plus random digits and ".tmp". It
     * returns null if creation fails.
     */
    public File getTempFile(Context context, String url) {
        File file = null;
        try {
            String fileName = Uri.parse(url).getLastPathSegment();
            file = File.createTempFile(fileName, null, context.getCacheDir());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return file;}

    /**
     * Returns true only when write permission is already held. Otherwise it asks for the
     * permission and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    boolean checkPremssionWrite(){
        boolean granted = false;

        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When a rationale is due, no explanation is shown; the request is the same as in
                // the other branch.
                requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);

            } else {

                // No explanation needed; request the permission

                requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            }
        } else {

            //If permission is granted returning true
            granted = true;
        }
        return granted;
    }

    /**
     * Fragment.requestPermissions routes the user's answer here. If the user denies it, no file is
     * written and the attachment stays unopenable.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    set_file();
                }
                return;
            }
        }
    }

    /**
     * Cancels the detail fetch if the screen stops before it answers.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (checkTask)
            getTask.cancel(true);
    }
}
