/*
 * Runs a three-page intro pager and then sends the user on, once the start button is pressed. When
 * the user swipes, onPageSelected changes the title text and calls addBottomDots to redraw the dot
 * indicator for the new page. ui_init must fill layouts before the first addBottomDots(0), because
 * both the dots and the adapter take their count from layouts.length. On API 23 and up the start
 * button opens SplashPermissionActivity. On older versions it stores FirstTimeLaunch as false and
 * opens RegisterActivity. Fonts come from the Calligraphy wrapper set up in attachBaseContext.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EntryActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    private ImageView[] dots;
    private int[] layouts;
    Button startBtn;
    TextView title;
    public static final String permission_READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static final String permission_CAMERA = "android.permission.CAMERA";
    public static final String permission_READ_SMS = "android.permission.READ_SMS";
    public static final String permission_RECEIVE_SMS = "android.permission.RECEIVE_SMS";
    public static final String permission_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String permission_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String permission_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String permission_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * Positions 0 to 2 match the order of layouts in ui_init, so each page gets its own title
     * string. Any other position would keep the old title, though the dots would still be redrawn
     * for it.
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
     * The base context is wrapped before any view is inflated, so Calligraphy can apply its fonts
     * to every view this activity creates.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App-level initialisation runs before ui_init so that it is done before any view is set
        // up.
        SabzpardazApp.initFireBase(SabzpardazApp.getInstance());
        ui_init();
    }



    private void ui_init() {
        setContentView(R.layout.activity_entry);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        startBtn = (Button) findViewById(R.id.start_btn);
        title = findViewById(R.id.title);

        // The order of this array sets both the page order and the index-to-title mapping used in
        // onPageSelected.
        layouts = new int[]{
                R.layout.splash_slide2,
                R.layout.splash_slide3,
                R.layout.splash_slide4
        };

        // ViewPager does not call onPageSelected for the first page when the adapter is attached,
        // so dot 0 is highlighted by hand here. The title keeps whatever the layout sets until the
        // first swipe.
        addBottomDots(0);

        changeStatusBarColor();

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        EntryActivity activity = this;
        startBtn.setOnClickListener(view -> {
            // From API 23 on, permissions are granted at runtime, so the permission screen comes
            // next and FirstTimeLaunch is not written here. Below API 23 the flag is cleared and
            // registration opens straight away. Both paths call finish, so Back does not return to
            // the intro.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.startActivity(new Intent(activity, SplashPermissionActivity.class));
                activity.finish();
            } else {
                Pref.set(activity, "FirstTimeLaunch", false);
                activity.startActivity(new Intent(activity, RegisterActivity.class));
                activity.finish();

            }
        });

    }

    /**
     * Rebuilds every dot on each call: it clears the container, adds one grey dot per layout, then
     * turns the current one green. For example, with 3 layouts and currentPage 1 the dots are
     * grey, green, grey. A currentPage of layouts.length or more would throw an index error.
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

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }


    /**
     * Provides one page per entry in layouts. Each page's inflated view is also its key object,
     * which is why isViewFromObject compares by identity and destroyItem simply removes that view.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated without attaching it to the container, then added by hand,
            // because PagerAdapter expects instantiateItem to add the view itself and return it.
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
}
