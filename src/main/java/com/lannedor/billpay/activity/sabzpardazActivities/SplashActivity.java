/*
 * Shows a first-run introduction as three swipeable slides with a row of page dots, or skips
 * straight to registration once the stored FirstTimeLaunch flag is false. ui_init picks the path.
 * On the intro path it builds the pager, the dots and the start button, and the page-change
 * listener keeps the title and the highlighted dot in step with the visible slide. The start
 * button sends API 23+ devices to SplashPermissionActivity. On older devices it stores the flag as
 * false here and opens RegisterActivity. Both exits finish this activity, so Back does not return
 * to it.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.gcm_services.FireBaseManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity {
    /**
     * Permission name constants that SplashPermissionActivity uses to build its request list.
     */
    public static final String permission_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String permission_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String permission_CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String permission_CAMERA = "android.permission.CAMERA";
    public static final String permission_READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static final String permission_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String permission_READ_SMS = "android.permission.READ_SMS";
    public static final String permission_RECEIVE_SMS = "android.permission.RECEIVE_SMS";
    public static final String permission_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * One indicator per slide; addBottomDots rebuilds the whole array on every page change.
     */
    private ImageView[] dots;
    /**
     * Slide layout ids. Their order sets page positions, the dot count and the adapter's page
     * count, so it has to stay in line with the three title cases in onPageSelected.
     */
    private int[] layouts;
    private MyViewPagerAdapter myViewPagerAdapter;
    Button startBtn;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Firebase is initialised before ui_init runs, and so before the init event is logged on
        // the intro path.
        SabzpardazApp.initFireBase(SabzpardazApp.getInstance());
        ui_init();
    }

    private void ui_init() {
        setContentView(R.layout.activity_splash);


        // On API 21+ the layout draws under the status bar; this pairs with the transparent bar
        // set in changeStatusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }




        // Once FirstTimeLaunch has been stored as false (here on pre-M devices, or by
        // SplashPermissionActivity), the intro is skipped and the activity finishes, so none of
        // the pager fields below get set.
        if (!Pref.get(this, "FirstTimeLaunch", true)) {
            Intent i = new Intent(SplashActivity.this, RegisterActivity.class);
            startActivity(i);
            finish();
        } else {

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
         startBtn = (Button) findViewById(R.id.start_btn);
        title = (TextView) findViewById(R.id.title);

        // Three slides, so valid positions are 0 to 2, and addBottomDots(0) below highlights the
        // first dot.
        layouts = new int[]{
                R.layout.splash_slide2,
                R.layout.splash_slide3,
                R.layout.splash_slide4
        };

        // adding bottom dots
        addBottomDots(0);

        // making notification bar transparent
        changeStatusBarColor();

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23+ the flag is not written here. SplashPermissionActivity stores it
                // after its permission step, so leaving that screen early shows the intro again on
                // the next launch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(SplashActivity.this, SplashPermissionActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Pref.set(SplashActivity.this, "FirstTimeLaunch", false);
                    Intent intent = new Intent(SplashActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                }




            }
        });

        FireBaseManager.getInstance().logEvent(this, "SplashActivity_init", "init");
        }
    }

    /**
     * Clears and recreates every dot with the default drawable, then turns only currentPage green.
     * currentPage must be between 0 and layouts.length - 1 or the array index fails; for example,
     * addBottomDots(2) adds three grey dots and marks the third one green.
     */
    private void addBottomDots(int currentPage) {
        dots = new ImageView[layouts.length];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageResource(R.drawable.circle_dot);
            dots[i].setPadding(2, 2, 2, 2);
            dotsLayout.addView(dots[i]);
        }

        dots[currentPage].setImageResource(R.drawable.circle_dot_green);
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }




    /**
     * Each of the three positions maps to one title string, and the dot row is then redrawn for
     * the same position.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            switch (position) {
                case 0:
                    title.setText(getString(R.string.splash_bills));
                    break;
                case 1:
                    title.setText(getString(R.string.splash_energy));
                    break;
                case 2:
                    title.setText(getString(R.string.splash_buildings));
                    break;


            }
            addBottomDots(position);


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    /**
     * On API 21+ the window must draw system bar backgrounds for setStatusBarColor to take effect;
     * a transparent colour lets the slides show under the bar.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Pages are inflated on demand from layouts, and the View itself serves as the page key. That
     * is why isViewFromObject compares by identity and destroyItem casts the key back to a View.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(SplashActivity.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because instantiateItem must add the view to the container
            // itself, as the next line does.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }


    /**
     * Wraps the base context with Calligraphy so its font setup applies to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
