/*
 * Sets an EditText's typeface from FontManager according to the FontStyle attribute given in
 * layout XML, reading it once in init from the attribute-taking constructors.
 */
package sa.gov.dratefen.bayanati.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.FontManager;

public class EditTextExtended extends EditText{


    public EditTextExtended(Context context) {
        super(context);
    }

    public EditTextExtended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public EditTextExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void init(AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontStyle);
        // With no FontStyle in the XML this defaults to 0, so light is the font a plain
        // declaration gets.
        int mStyle= a.getInt(R.styleable.FontStyle_FontStyle, 0);
        a.recycle();
        // Values other than 0 or 1, for example 3, all reach the bold branch.
        if(mStyle==0)
            setTypeface(FontManager.getInstance(getContext()).getLightFont());
        else if(mStyle==1)
            setTypeface(FontManager.getInstance(getContext()).getMeduimFont());
        else
            setTypeface(FontManager.getInstance(getContext()).getBoldFont());


    }
}
