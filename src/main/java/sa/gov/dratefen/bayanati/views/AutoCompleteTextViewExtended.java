/*
 * Gives an AutoCompleteTextView one of three FontManager typefaces, picked by the integer
 * FontStyle attribute from layout XML; both attribute-taking constructors call init once the
 * superclass is built.
 */
package sa.gov.dratefen.bayanati.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.FontManager;

public class AutoCompleteTextViewExtended extends AutoCompleteTextView{


    /**
     * No attributes here, so init is skipped and no FontManager typeface is set.
     */
    public AutoCompleteTextViewExtended(Context context) {
        super(context);
    }

    public AutoCompleteTextViewExtended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public AutoCompleteTextViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void init(AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontStyle);
        // A missing attribute gives 0.
        int mStyle= a.getInt(R.styleable.FontStyle_FontStyle, 0);
        a.recycle();
        // 0 gives light, 1 medium, and any other value, such as 2 or -1, gives bold.
        if(mStyle==0)
            setTypeface(FontManager.getInstance(getContext()).getLightFont());
        else if(mStyle==1)
            setTypeface(FontManager.getInstance(getContext()).getMeduimFont());
        else
            setTypeface(FontManager.getInstance(getContext()).getBoldFont());


    }
}
