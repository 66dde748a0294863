/*
 * A form for filing a new technical support request, with an optional pdf or image file attached
 * as Base64. onStart calls init to bind the views and listeners. onAttachClick, the permission
 * callback and onActivityResult check a chosen file and store it in fileData, fileName, fileType
 * and fileSize; onDeleteAttachClickTS clears those four fields. The send click checks the subject
 * and details, builds the request body from these fields and runs a CustomTask, and the result
 * comes back to onTaskCompleted. checkTask is true while a request is in flight, so that onPause
 * can cancel it.
 */
package sa.gov.dratefen.bayanati.TechnicalSupport;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.Main.Login_UI;
import sa.gov.dratefen.bayanati.Main.MainWindow;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

/**
 * The fragment passes itself to CustomTask as the onTaskComplete listener, so request results
 * arrive in onTaskCompleted.
 */
public class TechnicalSupportNewRequest extends Fragment implements onTaskComplete {



    EditText requestSubject, requestDetails;
    RelativeLayout request_details_relative_layout;

    RelativeLayout send;

    LinearLayout attchment_button;

    ProgressBar PB;
    ProgressBar filePB;

    BayanatiWS bayanatiWS;
    ConnectionCheck connectionCheck;

    CustomTask getTask;

    MyPreferences preferences;

    TextView attachment_file_msg;
    /**
     * Request code given to startActivityForResult in onAttachClick and matched in
     * onActivityResult.
     */
    static final int REQUESTFile = 1; // attach file

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are looked up later through getActivity().findViewById in init, which runs
        // from onStart after this layout is attached.
        return inflater.inflate(R.layout.activity_technical_support_new_request, container, false);
    }

    ImageView attachfile;

    PersonalObj personalObj;

    @Override
    public void onStart() {
        super.onStart();

        ((MainWindow)getActivity()).setTitle(getString(R.string.ts_add_request));

        ((MainWindow)getActivity()).forceRTLIfSupported();
        ((MainWindow)getActivity()).initBack(View.VISIBLE);

        // init runs on every onStart, so the view references, listeners, preferences and
        // personalObj are fetched again each time the fragment starts.
        init();

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current field text, with Arabic-Indic digits turned into ASCII, into
                // subject and details before they are checked.
                getViewsValues();

                // Subject is checked before details, so at most one warning toast shows per tap.
                if(subject.isEmpty())
                {
                    Toast.makeText(getActivity(),"الرجاء ادخال موضوع الطلب",Toast.LENGTH_LONG).show();
                }
                else if(details.isEmpty())
                {
                    Toast.makeText(getActivity(),"الرجاء ادخال تفاصيل الطلب",Toast.LENGTH_LONG).show();
                }
                else {
                    if(ConnectionCheck.CheckConnectionStatus(getActivity())) {

                        // fileData is empty when nothing is attached or the attachment was
                        // removed, and the last argument of getAddSuppReqInput tells the body
                        // builder whether an attachment is present. 9 is the task type code, and
                        // the token comes from preferences, "" if none is saved.
                        if (fileData.isEmpty())
                            getTask = new CustomTask(TechnicalSupportNewRequest.this, bayanatiWS.getDomain4() + bayanatiWS.getAddReq(),
                                    bayanatiWS.getAddSuppReqInput(personalObj, subject, details, fileName, fileType, fileSize, fileData, false), 9, preferences.getString("Token", ""));
                        else
                            getTask = new CustomTask(TechnicalSupportNewRequest.this, bayanatiWS.getDomain4() + bayanatiWS.getAddReq(),
                                    bayanatiWS.getAddSuppReqInput(personalObj, subject, details, fileName, fileType, fileSize, fileData, true), 9, preferences.getString("Token", ""));

                        // The progress bar shows and the inputs lock before the task starts, so a
                        // second tap cannot send a duplicate request while the first is in flight.
                        PB.setVisibility(View.VISIBLE);
                        checkTask = true;
                        disableORenableViews(false);

                        getTask.execute();
                    }
                    else
                        Toast.makeText(getActivity(),"الرجاء التاكد من الاتصال بالانترنت",Toast.LENGTH_LONG).show();

                }

            }
        });

    }

    void init()
    {
        // Looked up through the activity, not getView(), so these ids must be unique in the
        // activity's whole view tree.
        PB = (ProgressBar) getActivity().findViewById(R.id.TSnewRequestPB);

        requestSubject = (EditText) getActivity().findViewById(R.id.tech_support_request_subject);
        requestDetails = (EditText) getActivity().findViewById(R.id.tech_support_request_details);

        send =  (RelativeLayout) getActivity().findViewById(R.id.send);

        attachment_file_msg = (TextView) getActivity().findViewById(R.id.fileTVTS);
        attchment_button = (LinearLayout) getActivity().findViewById(R.id.attchment_button);
        attachfile = (ImageView) getActivity().findViewById(R.id.attachFile);

        request_details_relative_layout = (RelativeLayout) getActivity().findViewById(R.id.request_details_relative_layout);
        // Tapping anywhere in the details box moves focus to the details field.
        request_details_relative_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestDetails.requestFocus();
            }
        });
        // Returns false so the touch is not consumed, which lets the click listener above still
        // fire after the keyboard is shown.
        request_details_relative_layout.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                requestDetails.requestFocus();
                // show keyboard
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(requestDetails, InputMethodManager.SHOW_IMPLICIT);
                return false;
            }
        });

        // can_add is true when no file is attached, so a tap picks a file; otherwise a tap removes
        // the current attachment.
        attchment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (can_add)
                    onAttachClick();
                else
                    onDeleteAttachClickTS();

            }
        });

        connectionCheck = new ConnectionCheck();
        bayanatiWS = new BayanatiWS();
        preferences = MyPreferences.getInstance(getActivity(), getString(R.string.data_ws));
        // Hawk is initialised here before personalObj is read, and personalObj goes into every
        // request body built on send.
        Hawk.init(getActivity()).build();
        personalObj = Hawk.get("personalObj");
    }

    String subject ="", details="";

    void getViewsValues()
    {
        subject = replaceArabicNumbers(requestSubject.getText().toString());
        details = replaceArabicNumbers(requestDetails.getText().toString());
    }

    /**
     * Passing false locks every input and the send and attachment buttons while a request runs;
     * true unlocks them again.
     */
    void disableORenableViews(boolean state)
    {
        requestSubject.setEnabled(state);
        requestDetails.setEnabled(state);

        request_details_relative_layout.setEnabled(state);

        send.setEnabled(state);

        attchment_button.setEnabled(state);
    }

    /**
     * Matched in onRequestPermissionsResult to find the storage request.
     */
    final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 77;

    boolean can_add=true;


    public void onAttachClick() {

        // Without read permission, only the request is made; the picker opens once the grant
        // arrives and onRequestPermissionsResult calls this method again.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);

            } else {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);

            }

        } else {

            Intent intent = new Intent();

            intent.setType("*/*");
            String[] mimetypes = {"application/pdf", "image/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "اخترالملف"), REQUESTFile);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onAttachClick();

                }
                return;
            }
        }
    }

    Uri selectedImage;

    /**
     * Attachment state sent with the request. All four are "" when no file is attached, and they
     * are set or cleared together.
     */
    String fileData ="",fileType="",fileSize="",fileName="";

    /**
     * True from send until onTaskCompleted, so onPause cancels only a running task.
     */
    boolean checkTask = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT) //, KitKat
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTFile:
                if (requestCode == REQUESTFile) {

                    if (data != null && data.getData() != null) {
                        final Uri uri = data.getData();


                        selectedImage = data.getData();

                        String selectedImagePath;

                        // A null path shows the selection error toast; an empty path falls back to
                        // the uri's last path segment.
                        selectedImagePath = BaseActivity.getPath(getActivity(), selectedImage);
                        if (selectedImagePath != null){

                            if (selectedImagePath.isEmpty()) {
                                selectedImagePath = uri.getLastPathSegment();
                            }

                            ContentResolver cR = getActivity().getContentResolver();
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // The extension comes from the content resolver's MIME type, so
                            // "image/png" gives "png" whatever the file is named.
                            String fileAttachType= mime.getExtensionFromMimeType(cR.getType(uri));
                            ParcelFileDescriptor parcelFileDescriptor = null;

                            long filesize=0;
                            try {
                                parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
                                // Size in whole kilobytes by integer division: 2,097,151 bytes
                                // gives 2047, and 2,097,152 gives 2048.
                                filesize = parcelFileDescriptor.getStatSize()/ 1024;
                                parcelFileDescriptor.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                                // If the descriptor cannot be opened, the method returns without a
                                // toast and the current attachment stays as it was.
                                return;
                            }

                            // The file is read once here as a check; fileData takes it only
                            // once the type and size checks pass.
                            if (selectedImagePath != null && !selectedImagePath.isEmpty() && !getFileData(selectedImagePath).isEmpty()
                                    && fileAttachType != null) {

                                // Only these six extensions are accepted; any other type gets the
                                // format error toast.
                                if(fileAttachType.equals("jpeg")|| fileAttachType.equals("jpg") || fileAttachType.equals("tiff")
                                        || fileAttachType.equals("gif") || fileAttachType.equals("png") || fileAttachType.equals("pdf")) {

                                    // The limit is under 2048 KB, so with the example above 2047
                                    // passes and 2048 is rejected.
                                    if (filesize < 2048) {

                                        fileData = getFileData(selectedImagePath);

                                        // Locale.ENGLISH keeps the timestamp digits ASCII. The
                                        // file's own name is not sent: fileName is "support"
                                        // followed by a yyyyMMdd_HHmmss stamp.
                                        String currentDateandTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                                        File dest = new File(selectedImagePath);
                                        fileName = "support" + currentDateandTime;
                                        fileType = fileAttachType;
                                        fileSize = filesize + "";

                                        // The button switches to its remove look, and can_add
                                        // becomes false so the next tap calls
                                        // onDeleteAttachClickTS.
                                        attachment_file_msg.setText(R.string.attachment_file_msg);
                                        attchment_button.setBackgroundResource(R.drawable.light_blue_box);
                                        attachfile.setImageResource(R.drawable.x_mark);
                                        can_add = false;


                                    } else
                                        Toast.makeText(getActivity(), "حجم الملف الذي تم اختياره تجاوز الـ 2MB", Toast.LENGTH_LONG).show();

                                }else
                                    Toast.makeText(getActivity(), "صيغة الملف لاتتطابق مع الشروط", Toast.LENGTH_LONG).show();
                            }
                            else
                                Toast.makeText(getActivity(), "حدث خطأ أثناء اختيار الملف", Toast.LENGTH_LONG).show();

                        }//end if null
                        else
                            Toast.makeText(getActivity(), "حدث خطأ أثناء اختيار الملف", Toast.LENGTH_LONG).show();

                    }

                }

        }
    }

    /**
     * Reads the whole file into memory and returns it Base64-encoded with Base64.DEFAULT, which
     * wraps lines. Returns "" if the file cannot be opened or read, and callers treat "" as
     * failure. fileData is left to the caller, so a rejected file is not sent.
     */
    String getFileData(String Path) {
        String result = "";
        InputStream io = null;

        try {
            File file = new File(Path);
            io = new FileInputStream(file);

            // The buffer is sized to the whole file and filled by a single read, so the full file
            // sits in memory before it is encoded.
            byte[] buffer = new byte[(int) file.length()];

            io.read(buffer);
            result = Base64.encodeToString(buffer, Base64.DEFAULT);// to encode to 64base
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (io != null)
                    io.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    /**
     * Undoes what onActivityResult sets on success: all four attachment fields become "", the
     * button gets its add look back, and can_add is true again.
     */
    public void onDeleteAttachClickTS(){
        attachment_file_msg.setText(R.string.add_attachment_msg);
        fileData ="";
        fileType ="";
        fileSize ="";
        fileName ="";

        attchment_button.setBackgroundResource(R.drawable.green_box);
        attachfile.setImageResource(R.drawable.cloud_computing);
        can_add = true;

    }


    @Override
    public void onTaskCompleted(String result, int httpCode, int type) {

        // The progress bar hides and the form unlocks whatever the outcome, so the user can edit
        // and resend after an error.
        checkTask = false;

        disableORenableViews(true);

        PB.setVisibility(View.GONE);

        if(httpCode==200) {

            if (result != null) {

                // On success the response body is shown as the request number, the cached
                // "TSrequests" entry in Hawk is deleted, and the fragment leaves through the back
                // action.
                Toast.makeText(getActivity(), "تم انشاء الطلب بنجاح رقم الطلب :" + result, Toast.LENGTH_LONG).show();
                Hawk.delete("TSrequests");
                getActivity().onBackPressed();

            } else
                Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
        else if (httpCode == 401) {

            // HTTP 401 opens the login screen; the fragment itself stays on the back stack.
            Intent intent = new Intent(getActivity(), Login_UI.class);
            startActivity(intent);
            Toast.makeText(getActivity(),"انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى" , Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_LONG).show();

    }


    /**
     * Converts each Arabic-Indic digit to its ASCII digit, so "١٢٠" becomes "120". The digits have
     * no special meaning in a regex, so replaceAll treats them literally.
     */
    public String replaceArabicNumbers(String original) {
        original = original.replaceAll("١","1");
        original = original.replaceAll("٢","2");
        original = original.replaceAll("٣","3");
        original = original.replaceAll("٤","4");
        original = original.replaceAll("٥","5");
        original = original.replaceAll("٦","6");
        original = original.replaceAll("٧","7");
        original = original.replaceAll("٨","8");
        original = original.replaceAll("٩","9");
        original = original.replaceAll("٠","0");
        return original;
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard on pause. getView() must be non-null here, which holds while the
        // fragment's view exists.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Cancels a request still in flight so its result does not arrive after the fragment is
        // paused.
        if(checkTask)
            getTask.cancel(true);
    }

}
