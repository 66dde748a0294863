/*
 * Lazily loads three typefaces from the app assets and caches them in one process-wide instance.
 * getInstance must be called before any getter, because the getters read the context it stores.
 * Each getter builds its typeface on first use and returns the same object afterwards, until
 * clearInstance drops the instance.
 */
package sa.gov.dratefen.bayanati.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    private Context context;
    private static FontManager instance;
    private Typeface arabicLight, arabicMedium, arabicBold,
            englishLight, englishMedium, englishBold;
    private int selectedLanguage;

    /**
     * There is only ever one instance. It keeps the application context of the most recently
     * passed context, so no activity outlives its screen through it.
     */
    public static FontManager getInstance(Context con){
        if(instance==null){
            instance = new FontManager();
        }
        // Runs on every call, not only at creation, so the stored context follows the latest
        // caller; a null argument throws here.
        instance.context = con.getApplicationContext();
        return instance;
    }

    /**
     * The next getInstance creates a fresh object, so every typeface is read from the assets
     * again; typefaces already handed out remain usable.
     */
    public static void clearInstance(){
        instance = null;
    }
    /**
     * The first call reads the font file from the assets; later calls return the cached typeface
     * without touching the context.
     */
    public Typeface getLightFont(){
        englishLight = null;
        if(arabicLight==null){
            arabicLight = Typeface.createFromAsset(context.getAssets(), "fonts/GE SS Two Light.otf");
        }
        return arabicLight;
    }
    public Typeface getMeduimFont(){
        englishMedium = null;
        if(arabicMedium==null){
            arabicMedium = Typeface.createFromAsset(context.getAssets(), "fonts/GE SS Two Medium.otf");
        }
        return arabicMedium;
    }
    public Typeface getBoldFont(){
        englishBold = null;
        if(arabicBold==null){
            arabicBold = Typeface.createFromAsset(context.getAssets(), "fonts/GE SS Two Bold.otf");
        }
        return arabicBold;
    }

}
