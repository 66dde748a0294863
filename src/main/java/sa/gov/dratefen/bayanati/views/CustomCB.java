/*
 * Makes a CheckedTextView take its typeface from FontManager, chosen by the FontStyle XML
 * attribute that init reads when the view is inflated with attributes.
 */
package sa.gov.dratefen.bayanati.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.FontManager;

public class CustomCB extends CheckedTextView {


    /**
     * Created from code without attributes, this keeps the typeface CheckedTextView starts with.
     */
    public CustomCB(Context context) {
        super(context);
    }

    public CustomCB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomCB(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void init(AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontStyle);
        int mStyle= a.getInt(R.styleable.FontStyle_FontStyle, 0);
        // Recycling before the branch is fine, since mStyle already holds the value copied out of
        // the array.
        a.recycle();
        if(mStyle==0)
            setTypeface(FontManager.getInstance(getContext()).getLightFont());
        else if(mStyle==1)
            setTypeface(FontManager.getInstance(getContext()).getMeduimFont());
        else
            setTypeface(FontManager.getInstance(getContext()).getBoldFont());


    }
}
