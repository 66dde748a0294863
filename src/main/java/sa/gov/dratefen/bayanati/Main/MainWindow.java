/*
 * Hosts the signed-in screen: on creation it locks the bottom navigation and drawer entries, then,
 * if a connection is available, sends an employee-info request whose reply arrives in
 * onTaskCompleted. That reply is saved as flags in MyPreferences, unlocks the drawer entries, and
 * decides whether to start NewReqMain or show MainFragment in the container. The bottom bar
 * buttons and most drawer entries replace the container fragment and clear a manual Stack of
 * fragments, which onBackPressed pops to restore an earlier fragment. The pending request is
 * cancelled in onPause and sent again in onResume while its reply is still awaited.
 */
package sa.gov.dratefen.bayanati.Main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dratefen.bayanati.Base.BaseActivity;
import sa.gov.dratefen.bayanati.BayanatiMain.MainFragment;
import sa.gov.dratefen.bayanati.Connection.CustomTask;
import sa.gov.dratefen.bayanati.Connection.onTaskComplete;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.MyServices.MyServicesMain;
import sa.gov.dratefen.bayanati.NewReq.NewReqMain;
import sa.gov.dratefen.bayanati.R;
import sa.gov.dratefen.bayanati.SideMenu.About;
import sa.gov.dratefen.bayanati.SideMenu.ChangeContactInfo;
import sa.gov.dratefen.bayanati.SideMenu.ChangePassword;
import sa.gov.dratefen.bayanati.SideMenu.Questions;
import sa.gov.dratefen.bayanati.TechnicalSupport.TechnicalSupportRequests;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;
import sa.gov.dratefen.bayanati.utils.ConnectionCheck;
import sa.gov.dratefen.bayanati.utils.MyPreferences;

public class MainWindow extends BaseActivity implements onTaskComplete,
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Manual back stack of fragments: callers push with add_to_back_stack and onBackPressed pops
     * it. Each top-level navigation clears it, so Back does not return to a fragment from an
     * earlier section.
     */
    Stack<Fragment> fragments;
    public void add_to_back_stack(Fragment fragment){
        fragments.push(fragment);
    }
    /**
     * Stack.pop throws EmptyStackException on an empty stack; onBackPressed checks isEmpty before
     * calling this.
     */
    public Fragment reomve_from_back_stack(){
        return fragments.pop();
    }
    /**
     * types
     * 2 -> get employee basic info
     */
    MyPreferences preferences;
    ProgressBar PB;
    FrameLayout conatiner;
    ImageView navigation_home,
            navigation_services,
            navigation_technical_support;
    TextView navigation_home_title,
            navigation_technical_support_title,
            navigation_services_title;
    LinearLayout navigation_home_LL,
            navigation_services_LL,
            navigation_technical_support_LL;
    LinearLayout changeContactInfo,
            change_pw, about,
            share, questions,signout;
    ImageView twitter, youtube, instgram, linkedin;
    ConnectionCheck connectionCheck;
    BayanatiWS bayanatiWs;
    CustomTask empInfoTask;
    /**
     * True from sending the employee-info request until its reply reaches onTaskCompleted; onPause
     * and onResume use it to decide whether to cancel and resend.
     */
    boolean checkTask = false;
    TextView version_no;
    DrawerLayout drawer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_menu);
        setTitle("بياناتي");
        forceRTLIfSupported();
        initBack(View.GONE);
        init();
        // The drawer entries stay disabled until a successful reply enables them in
        // onTaskCompleted; with no connection checkTask stays false, nothing is resent, and they
        // stay disabled on this screen.
        disableORenableViews(false);
        disableAll();
        if (ConnectionCheck.CheckConnectionStatus(this)) {
            PB.setVisibility(View.VISIBLE);
            checkTask = true;
            // The reply comes back to this activity through onTaskComplete with type 2; the Token
            // string saved in preferences is passed along, or an empty string if none is stored.
            empInfoTask = new CustomTask(this,
                    bayanatiWs.getDomain1() + bayanatiWs.getEmpInfo(), "",
                    2, preferences.getString("Token", ""));
            empInfoTask.execute();
        } else
            Toast.makeText(this, "الرجاء التاكد من الاتصال بالانترنت",
                    Toast.LENGTH_LONG).show();
    }
    /**
     * Looks up the views, wires the drawer toggle and every click listener, then creates
     * preferences and the web-service helpers and clears some Hawk keys.
     */
    void init(){
        fragments = new Stack<>();
        PB = findViewById(R.id.mainWindowPB);
        conatiner = findViewById(R.id.container);
        navigation_home = findViewById(R.id.navigation_home);
        navigation_services = findViewById(R.id.navigation_services);
        navigation_technical_support = findViewById(R.id.navigation_technical_support);

        navigation_home_title = findViewById(R.id.navigation_home_title);
        navigation_technical_support_title = findViewById(R.id.navigation_technical_support_title);
        navigation_services_title = findViewById(R.id.navigation_services_title);

        navigation_home_LL = findViewById(R.id.nav_main);
        navigation_services_LL = findViewById(R.id.nav_services);
        navigation_technical_support_LL = findViewById(R.id.nav_ts);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.colorGreen));
        changeContactInfo = findViewById(R.id.changeContactInfo);
        change_pw = findViewById(R.id.changePW);
        about = findViewById(R.id.about);
        share = findViewById(R.id.share);
        questions = findViewById(R.id.questions);
        signout = findViewById(R.id.signout);

        twitter = findViewById(R.id.twitter);
        youtube = findViewById(R.id.youtube);
        instgram = findViewById(R.id.instgram);
        linkedin = findViewById(R.id.linkedin);
        version_no = findViewById(R.id.versionNo);
        version_no.setText("الاصدار 1.0.2");

        changeContactInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A drawer page belongs to no bottom section, so enableAll greys all three bottom
                // buttons and makes them clickable again.
                enableAll();
                fragments.clear();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ChangeContactInfo()).commit();
                drawer.closeDrawer(Gravity.START);
            }
        });
        change_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableAll();
                fragments.clear();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ChangePassword()).commit();
                drawer.closeDrawer(Gravity.START);
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableAll();
                fragments.clear();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new About()).commit();
                drawer.closeDrawer(Gravity.START);

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBodyText = "تطبيق بياناتي - وزارة الخدمة المدنية"+"\n"+
                        "https://play.google.com/store/apps/details?id=sa.gov.dratefen.bayanati";
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "مشاركة تطبيق بياناتي");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sendIntent, "شارك التطبيق"));
                drawer.closeDrawer(Gravity.START);
            }
        });
        questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableAll();
                fragments.clear();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new Questions()).commit();
                drawer.closeDrawer(Gravity.START);

            }
        });
        // CLEAR_TOP brings an existing Login_UI forward and removes the activities above it, and
        // finish removes this screen in any case; no stored preferences are cleared here.
        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainWindow.this, Login_UI.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                drawer.closeDrawer(Gravity.START);
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://twitter.com/SaudiMOCS"));
                startActivity(intent);
                drawer.closeDrawer(Gravity.START);
            }
        });
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.youtube.com/user/saudimcs"));
                startActivity(intent);
                drawer.closeDrawer(Gravity.START);
            }
        });
        youtube.setVisibility(View.GONE);
        instgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.instagram.com/SaudiMOCS"));
                startActivity(intent);
                drawer.closeDrawer(Gravity.START);
            }
        });
        instgram.setVisibility(View.GONE);
        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://bh.linkedin.com/company/saudimocs"));
                startActivity(intent);
                drawer.closeDrawer(Gravity.START);
            }
        });
        linkedin.setVisibility(View.GONE);
        // back is a view from BaseActivity; tapping it runs the same drawer-then-stack logic as
        // the system Back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // preferences must be assigned here because onCreate reads the Token from it right after
        // init returns.
        preferences = MyPreferences.getInstance(this,getString(R.string.data_ws));
        connectionCheck = new ConnectionCheck();
        bayanatiWs = new BayanatiWS();
        // When the IAMLogin flag is set, the change-password entry is hidden.
        if(preferences.getBoolean("IAMLogin",false)){
            change_pw.setVisibility(View.GONE);
        }
        // Init Hawk
        Hawk.init(this).build();
        Hawk.delete("no_request");
        Hawk.delete("more_than_one_request");
        Hawk.delete("load_request");
        PersonalObj personalObj = Hawk.get("personalObj");
    }
    /**
     * Only disables the three bottom buttons; their colours are left as they are.
     */
    public void disableAll(){
        navigation_home_LL.setEnabled(false);
        navigation_services_LL.setEnabled(false);
        navigation_technical_support_LL.setEnabled(false);
    }
    /**
     * Resets all three bottom buttons to enabled and grey; enable builds on this to mark one of
     * them as current.
     */
    public void enableAll(){
        navigation_home_LL.setEnabled(true);
        navigation_services_LL.setEnabled(true);
        navigation_technical_support_LL.setEnabled(true);
        navigation_home.setColorFilter(ContextCompat.getColor(this, R.color.grey_text));
        navigation_home_title.setTextColor(ContextCompat.getColor(this, R.color.grey_text));
        navigation_services.setColorFilter(ContextCompat.getColor(this, R.color.grey_text));
        navigation_services_title.setTextColor(ContextCompat.getColor(this, R.color.grey_text));
        navigation_technical_support.setColorFilter(ContextCompat.getColor(this, R.color.grey_text));
        navigation_technical_support_title.setTextColor(ContextCompat.getColor(this, R.color.grey_text));

    }
    /**
     * Marks one section as current: after enableAll resets all three, the chosen button is
     * disabled so it can't be tapped again, and it is tinted green. Example: openMyServices passes
     * the services layout, icon and title, leaving home and support grey and clickable.
     */
    public void enable(LinearLayout linearLayout, ImageView imageView, TextView textView){
        enableAll();
        linearLayout.setEnabled(false);
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorGreen));
        textView.setTextColor(ContextCompat.getColor(this,R.color.colorGreen));
    }
    /**
     * Switches the drawer entries on or off, except sign-out, which stays usable even before the
     * employee-info reply arrives.
     */
    void disableORenableViews(boolean state){
        changeContactInfo.setEnabled(state);
        change_pw.setEnabled(state);
        about.setEnabled(state);
        share.setEnabled(state);
        questions.setEnabled(state);
    }
    /**
     * Takes a View so it can act as a layout onClick handler; the overload below does the same for
     * callers without a view.
     */
    public void openMain(View view) {
        enable(navigation_home_LL,navigation_home,navigation_home_title);
        fragments.clear();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();

    }
    public void openMain() {
        enable(navigation_home_LL,navigation_home,navigation_home_title);
        fragments.clear();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
    }
    public void openMyServices(View view) {
        enable(navigation_services_LL,navigation_services, navigation_services_title);
        fragments.clear();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyServicesMain()).commit();
    }
    public void openSupport(View view) {
        enable(navigation_technical_support_LL,navigation_technical_support, navigation_technical_support_title);
        fragments.clear();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new TechnicalSupportRequests()).commit();
    }
    /**
     * Handles 200 by saving six flags and choosing the next screen, 401 by returning to login, 400
     * by showing the body text, and any other status with a general error toast. PB is hidden and
     * checkTask cleared first, so a reply of any status ends the pending state.
     */
    @Override
    public void onTaskCompleted(String result, int statusCode, int type) {
        PB.setVisibility(View.GONE);
        checkTask = false;
        if (statusCode == 200) {
            if (result!=null){
                try {
                    // getBoolean throws JSONException when a key is missing or not a boolean; the
                    // catch then shows the general error and the drawer entries stay disabled.
                    JSONObject jsonObject = new JSONObject(result);
                    preferences.putBoolean("hasReq",jsonObject.getBoolean("HasRequests"));
                    preferences.putBoolean("canAddReq",jsonObject.getBoolean("CanAddRequests"));
                    preferences.putBoolean("showServices",jsonObject.getBoolean("CanBrowseMyServices"));
                    preferences.putBoolean("empLocked",jsonObject.getBoolean("IsEmpRecordLocked"));
                    preferences.putBoolean("HasOpenedRequests",jsonObject.getBoolean("HasOpenedRequests"));
                    preferences.putBoolean("HasIntegratedRequests",jsonObject.getBoolean("HasIntegratedRequests"));
                    preferences.commit();
                    disableORenableViews(true);
                    // The new-request flow opens when adding is allowed and the user either has no
                    // requests or none integrated. Example: canAddReq true, hasReq true,
                    // HasIntegratedRequests false gives true, so NewReqMain starts with freshUser
                    // true; with canAddReq false the home fragment shows and freshUser is false.
                    if (preferences.getBoolean("canAddReq",false)&&(!preferences.getBoolean("hasReq",false)||!preferences.getBoolean("HasIntegratedRequests",false))){
                        preferences.putBoolean("freshUser",true);
                        Intent intent = new Intent(this, NewReqMain.class);
                        startActivity(intent);
                    } else {
                        preferences.putBoolean("freshUser",false);
                        enable(navigation_home_LL,navigation_home,navigation_home_title);
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
                    }
                    // This second commit saves freshUser, which is set after the first commit.
                    preferences.commit();
                } catch (JSONException e) {
                    Toast.makeText(this,getString(R.string.general_error),Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(this,getString(R.string.general_error),Toast.LENGTH_LONG).show();
        } else if (statusCode == 401) {
            // An expired session leads back to login with the same flags and finish as sign-out.
            Intent intent = new Intent(this, Login_UI.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Toast.makeText(this, "انتهت المدة المحددة الرجاء تسجيل الدخول مرة اخرى",
                    Toast.LENGTH_LONG).show();
        } else if (statusCode == 400) {
            // For 400 the raw result body is shown as the message.
            Toast.makeText(this,result,Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this,getString(R.string.general_error),Toast.LENGTH_LONG).show();
    }

    /**
     * Closing an open drawer comes first; otherwise the top stored fragment replaces the
     * container. super is not called, so with an empty stack Back does nothing and does not finish
     * this activity.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else {
            if(!fragments.isEmpty())
                getSupportFragmentManager().beginTransaction().replace(R.id.container, reomve_from_back_stack()).commit();
        }
    }
    /**
     * Cancels only while a reply is pending; checkTask stays true, so onResume can find the
     * cancelled request and send it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (checkTask)
            empInfoTask.cancel(true);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A request that onPause cancelled never replies, so it is sent again.
        if (checkTask && empInfoTask.isCancelled()) {
            empInfoTask = new CustomTask(this,
                    bayanatiWs.getDomain1() + bayanatiWs.getEmpInfo(), "",
                    2, preferences.getString("Token", ""));
            empInfoTask.execute();
        }
    }
    /**
     * Returns true without inflating a menu, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    /**
     * Drawer menu items are not acted on; the clickable drawer entries are the LinearLayouts wired
     * in init.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }
}
