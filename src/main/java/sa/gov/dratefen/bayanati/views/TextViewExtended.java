/*
 * Sets a TextView's typeface from FontManager by the FontStyle XML attribute, which init reads
 * once after the superclass constructor has applied the view's attributes.
 */
package sa.gov.dratefen.bayanati.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.utils.FontManager;

public class TextViewExtended extends TextView {


    /**
     * Has no AttributeSet to read, so init is not called and the view keeps its starting typeface.
     */
    public TextViewExtended(Context context) {
        super(context);
    }

    public TextViewExtended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TextViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void init(AttributeSet attrs){
        // The array is recycled as soon as the single FontStyle value has been read out of it.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontStyle);
        int mStyle= a.getInt(R.styleable.FontStyle_FontStyle, 0);
        a.recycle();
        if(mStyle==0)
            setTypeface(FontManager.getInstance(getContext()).getLightFont());
        else if(mStyle==1)
            setTypeface(FontManager.getInstance(getContext()).getMeduimFont());
        else
            setTypeface(FontManager.getInstance(getContext()).getBoldFont());



    }
}
