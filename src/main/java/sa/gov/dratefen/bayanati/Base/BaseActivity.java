package sa.gov.dratefen.bayanati.Base;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sa.gov.dratefen.bayanati.R;

/**
 * Common base of the app's screens: right-to-left layout, the header's back button and title
 * (layout/header), and helpers shared by the screens and their fragments.
 */
public class BaseActivity extends AppCompatActivity {
    public View back;
    public View cancel_button;

    public void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Finds the header's back button and sets its visibility (View.VISIBLE, View.GONE...).
     */
    public void initBack(int visibility) {
        back = findViewById(R.id.back);
        if (back != null)
            back.setVisibility(visibility);
    }

    /**
     * The back button closes the given screen.
     */
    public void setBack(final Activity activity) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Shows the title on the screen's own title view as well.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView screenTitle = findViewById(R.id.screen_title);
        if (screenTitle != null)
            screenTitle.setText(title);
    }

    /**
     * Type 1 reads a string, type 2 an int (as text) and any other type a boolean as "true" or
     * "false". A null or missing key, or a value of the wrong type, gives "".
     */
    public String checkNull(JSONObject jsonObject, String key, int type) {
        String returnTxt = "";
        try {
            if (jsonObject.isNull(key)) {
                returnTxt = "";
            } else {
                if (type == 1) {
                    returnTxt = jsonObject.getString(key);
                } else if (type == 2) {
                    returnTxt = jsonObject.getInt(key) + "";
                } else {
                    returnTxt = jsonObject.getBoolean(key) + "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnTxt;
    }

    /**
     * A file path for a picked document: the path of a file URI, the data column of a media
     * content URI, or else a copy of the content in the cache directory. Null when it can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme()))
            return null;
        String name = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex("_data");
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead())
                    return cursor.getString(data);
                int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayName >= 0 && cursor.getString(displayName) != null)
                    name = cursor.getString(displayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            out.close();
            in.close();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        return copy.getPath();
    }
}
