/*
 * Hosts the app's three-page main screen: a ViewPager of home, read and me fragments kept in step
 * with a bottom navigation bar, with a badge drawn over the home icon. On create it seeds a
 * first-launch record, may show a lock-screen protection prompt when the app version changes on
 * one vendor's phones, starts the clipboard-check service and requests a record sync. Tab taps
 * move the pager and page changes check the matching tab, and both paths call switchFragment to
 * publish the active fragment to the application context. The unseen-record count lives in
 * EasyPreference under NEW_RECORD: onResume shows it on the badge, and leaving the home page after
 * it was shown resets it to zero.
 */
package com.quadeza.xsj;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;
import com.iamhabib.easy_preference.EasyPreference;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.umeng.analytics.MobclickAgent;
import com.quadeza.xsj.bean.Record;
import com.quadeza.xsj.service.CheckClipBoard;
import com.quadeza.xsj.service.PasteMessageNotification;
import com.quadeza.xsj.util.DBRecordOperator_records;
import com.quadeza.xsj.util.DensityUtil;
import com.quadeza.xsj.util.MyApplication;
import com.quadeza.xsj.util.OSUtils;
import com.quadeza.xsj.util.RecordManager;
import com.quadeza.xsj.util.Utils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {

    /**
     * EasyPreference key for the count of new records not yet seen; refreshBadge displays it and
     * onPageSelected writes 0 to clear it.
     */
    public static final String NEW_RECORD = "new_record";
    @BindView(R.id.content_view_pager)
    ViewPager mContentViewPager;
    @BindView(R.id.bottom_navigation)
    BottomNavigationViewEx mBottomNavigation;
    @BindView(R.id.activity_tabbed)
    RelativeLayout mActivityTabbed;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private FragmentsAdapter fragmentsAdapter;
    /**
     * Badge over the home tab icon; it stays null until the runnable posted by initBadgeView has
     * run.
     */
    private BadgeView badgeView0;
    /**
     * Set once the home page has been shown with the badge; while true, selecting any other page
     * clears the stored count and hides the badge.
     */
    private boolean recordShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed);
        ButterKnife.bind(this);
        setupToolBar(mToolbar, "向上记", false);
        // Left content inset of 16 dp converted to pixels, with no right inset.
        mToolbar.setContentInsetsAbsolute(DensityUtil.dip2px(this, 16), 0);

        // Defaults to true when the key has never been written, so only the very first run reads
        // true.
        boolean first_launch = EasyPreference.with(this).getBoolean("first_launch", true);
        if (first_launch) {
            // Seeds the database with one welcome record stamped with the current time; the empty
            // strings and the 0 fill the remaining arguments.
            DBRecordOperator_records.getInstance().insert("🎈欢迎来到向上记，体验极速秒存的快感：\n" +
                    "• \u00a0⚡️复制一键保存，只需0.5秒，免费云备份。\n" +
                    "• \u00a0✨发现，寻找一份积极的能量。\n" +
                    "• \u00a0😘亲，点击右下角+，可新建笔记。\n\n" +
                    "🚗🚃🚄...文字内容加持...事项消息备忘...\n" +
                    "只需选中，哪里复制都能存，高效你的碎片化\n\n" +
                    "🍷（确保正常使用，请允许后台运行或设置锁屏不清理，耗电低至仅需1mA/天）🍾\n" +
                    "使用方法详见：我-设置-使用说明。\n\n" +
                    "🍭我们不断改进，只为亲惊鸿一瞥🍭\n" +
                    "☃🎎🌹💋～😂💪🙏💃✌🎸🎧🌾☕️🍻", "", "", "", new Date().getTime(), "", 0);
            // Saved only after the insert, so the welcome record is added once; the local
            // first_launch keeps its true value for the rest of this call.
            EasyPreference.with(this).addBoolean("first_launch", false).save();
        }

        // Skipped on the first launch because first_launch still holds the value read above, so
        // the earliest run that can show the dialog is the second.
        if (!first_launch && isEMUI()) {
            // -1 when nothing is stored yet. Example: stored -1 and current versionCode 12 show
            // the dialog and save 12; the next launch compares 12 with 12 and shows nothing.
            int last_version_code = EasyPreference.with(this).getInt("version_code", -1);
            int version_code = 0;
            // If the lookup throws, version_code stays 0 and nothing is saved, so the dialog then
            // appears whenever the stored value is not 0.
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
                version_code = pinfo.versionCode;
                EasyPreference.with(this).addInt("version_code", version_code).save();
            } catch (Exception e) {
            }
            if (last_version_code != version_code) {
                showSettingDialog();
            }
        }


        // Starts the clipboard-check service on every activity creation, with a param extra set to
        // noparam.
        Intent startServiceIntent = new Intent(this, CheckClipBoard.class);
        Bundle bundle = new Bundle();
        bundle.putString("param", "noparam");
        startServiceIntent.putExtras(bundle);
        startService(startServiceIntent);

        // Called only for its side effect: getDir creates the private directory if it does not
        // exist; the returned File is discarded.
        MyApplication.getContext().getDir("files", Context.MODE_PRIVATE);

        // Turns off animation and both shifting modes so selecting an item does not resize or move
        // the items.
        mBottomNavigation.enableAnimation(false);
        mBottomNavigation.enableShiftingMode(false);
        mBottomNavigation.enableItemShiftingMode(false);

        // The adapter caches one fragment per page and reports three pages, one per menu item
        // handled below.
        fragmentsAdapter = new FragmentsAdapter(getSupportFragmentManager());
        mContentViewPager.setAdapter(fragmentsAdapter);
        mContentViewPager.setCurrentItem(0);

        mBottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                boolean handled = true;
                // Tapping home while page 0 is already showing scrolls the home list to the top
                // instead of switching; otherwise the pager jumps there without smooth scrolling.
                if (item.getItemId() == R.id.item_home) {
                    if (mContentViewPager.getCurrentItem() == 0) {
                        if (fragmentsAdapter != null && fragmentsAdapter.getItem(0) != null) {
                            HomeFragment homeFragment = (HomeFragment) fragmentsAdapter.getItem(0);
                            homeFragment.scrollToTop();
                        }
                    } else {
                        mContentViewPager.setCurrentItem(0, false);
                        switchFragment(0);
                    }
                } else if (item.getItemId() == R.id.item_read) {
                    mContentViewPager.setCurrentItem(1, false);
                    switchFragment(1);
                } else if (item.getItemId() == R.id.item_me) {
                    mContentViewPager.setCurrentItem(2, false);
                    switchFragment(2);
                } else {
                    // Returning false leaves an unknown item unselected.
                    handled = false;
                }
                return handled;
            }
        });
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page to its menu item: 0 to home, 1 to read, and any other position to
                // me.
                MenuItem selectedItem = mBottomNavigation.getMenu().findItem(position == 0 ? R.id
                        .item_home : position == 1 ? R.id.item_read : R.id.item_me);

                if (selectedItem != null) {
                    selectedItem.setChecked(true);

                    // Reaching home arms recordShow; leaving home afterwards writes 0 to
                    // NEW_RECORD and hides the badge.
                    if (position == 0) {
                        recordShow = true;
                    } else {
                        if(recordShow) {
                            EasyPreference.with(MainActivity.this).addInt(NEW_RECORD, 0).save();
                            badgeView0.setVisibility(View.INVISIBLE);
                        }
                    }
                    switchFragment(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The badge is placed in window coordinates taken from the home icon, so its position is
        // recomputed whenever the root layout's bottom edge moves.
        mActivityTabbed.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int
                    oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom != oldBottom) {
                    refreshBadgeViewPosition(badgeView0, 0);
                }
            }
        });
        // Requests a record sync on each creation, passing null as the argument.
        RecordManager.getInstance().syncRecords(null);
    }

    /**
     * Stores true for the current fragment and false for the other two under each class's simple
     * name; positions outside 0 to 2 change nothing.
     */
    private void switchFragment(int position) {
        if (position == 0) {
            MyApplication.getContext().putComponentStatus(HomeFragment.class.getSimpleName(), true);
            MyApplication.getContext().putComponentStatus(ReadFragment.class.getSimpleName(), false);
            MyApplication.getContext().putComponentStatus(MeFragment.class.getSimpleName(), false);
        } else if (position == 1) {
            MyApplication.getContext().putComponentStatus(HomeFragment.class.getSimpleName(), false);
            MyApplication.getContext().putComponentStatus(ReadFragment.class.getSimpleName(), true);
            MyApplication.getContext().putComponentStatus(MeFragment.class.getSimpleName(), false);
        } else if (position == 2) {
            MyApplication.getContext().putComponentStatus(HomeFragment.class.getSimpleName(), false);
            MyApplication.getContext().putComponentStatus(ReadFragment.class.getSimpleName(), false);
            MyApplication.getContext().putComponentStatus(MeFragment.class.getSimpleName(), true);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is first offered to the home fragment: when needClearSearch returns true the key is
        // consumed and the activity stays open; otherwise default handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (fragmentsAdapter != null && fragmentsAdapter.getItem(0) != null) {
                HomeFragment homeFragment = (HomeFragment) fragmentsAdapter.getItem(0);
                if (homeFragment.needClearSearch()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below to report this screen's session to the analytics
        // agent.
        MobclickAgent.onResume(this);

        // When the launch intent carries from_notification as true, the paste notification is
        // posted through PasteMessageNotification.notify.
        if (getIntent() != null && getIntent().getBooleanExtra("from_notification", false)) {
            PasteMessageNotification.notify(this);
        }

        // The first resume creates the badge, which then refreshes itself; later resumes only
        // re-read the stored count.
        if (badgeView0 == null) {
            initBadgeView();
        } else {
            refreshBadge();
        }
        Utils.hideSoftKeyboard(this, mContentViewPager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * From API 23 on, opens the system request to exempt this package from battery optimizations
     * unless it is already exempt; earlier versions do nothing, and any exception is only logged.
     */
    public void requestIgnoreBatteryOptimizations(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initBadgeView() {
        // Posted so it runs after the bottom bar has been laid out, because positioning reads the
        // icon's window location and measured size, which are zero before layout.
        mBottomNavigation.post(new Runnable() {
            @Override
            public void run() {
                // Creates the home badge with placeholder text 1 and shape 1; refreshBadge then
                // sets the real count or hides the badge.
                badgeView0 = addBadgeViewAt(0, "1", 1);
                refreshBadge();
            }
        });
    }

    private void refreshBadge() {
        if (badgeView0 != null) {
            int new_record = EasyPreference.with(this).getInt(NEW_RECORD, 0);
            // A positive count is shown, and recordShow is armed only if home is on screen, so the
            // count is cleared once the user moves away; zero or less hides the badge.
            if(new_record > 0) {
                badgeView0.setBadgeCount(new_record);
                badgeView0.setVisibility(View.VISIBLE);
                if(mContentViewPager.getCurrentItem()==0){
                    recordShow = true;
                }else{
                    recordShow = false;
                }
            } else {
                badgeView0.setVisibility(View.INVISIBLE);
            }
            // A new empty Record is posted to the default EventBus on every refresh, whatever the
            // count.
            EventBus.getDefault().post(new Record());
        }
    }

    private BadgeView addBadgeViewAt(int position, String tag, int shape) {
        // Width grows by 4 for each character beyond the first: tag 1 gives 16 by 16, and tag 12
        // gives 20 by 16.
        int px = 16; // Proper width based on tag length:
        int height = px;
        int width = px + (tag.length() - 1) * 4;
        // Bound to the root RelativeLayout rather than to the bar, so refreshBadgeViewPosition
        // places it with absolute coordinates.
        BadgeView badgeView = BadgeFactory.create(this)
                .setTextColor(Color.WHITE)
                .setWidthAndHeight(width, height)
                .setBadgeBackground(Color.RED)
                .setTextSize(10)
                .setBadgeGravity(Gravity.LEFT | Gravity.TOP)
                .setBadgeCount(tag)
                .setShape(shape)
                .setMargin(0, 0, 0, 0)
                .bind(mActivityTabbed);
        refreshBadgeViewPosition(badgeView, position);
        return badgeView;
    }

    private void refreshBadgeViewPosition(BadgeView badgeView, int position) {
        if (badgeView != null) {
            ImageView navigationItemView = mBottomNavigation.getIconAt(position);
            int[] location = new int[2];
            navigationItemView.getLocationInWindow(location);
            int loc_x = location[0];
            int loc_y = location[1];
            // Offset from the icon's top-left corner in window coordinates: right by 70% of its
            // width and up by 110% of its height. Example: an icon at (300, 1800) sized 48 by 48
            // gives x = 333.6 and y = 1747.2, which are truncated to 333 and 1747.
            int x = (int) (loc_x + navigationItemView.getMeasuredWidth() * 0.7f);
            int y = (int) (loc_y - navigationItemView.getMeasuredHeight() * 1.1f);
            badgeView.setX(x);
            badgeView.setY(y);
        }
    }

    /**
     * The positive button dismisses the dialog and opens the protection screen; the negative
     * button only dismisses it.
     */
    protected void showSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("为保证文字复制随时保存，请在手机设置-电池中关闭应用锁屏清理。一点不费电，赶快试试吧！");
        builder.setTitle("开启锁屏不清理");

        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goProtectAppManager();
            }
        });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Targets an explicit system-manager component, so the action string does not decide which
     * activity opens. NEW_TASK starts it in its own task, and when the component is missing the
     * exception is caught and logged.
     */
    public void goProtectAppManager() {
        try {
            Intent intent = new Intent("com.example.protect");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei" +
                    ".systemmanager.optimize.process.ProtectActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when Build.BRAND equals the fixed brand name, ignoring case; otherwise it falls back to
     * OSUtils.getSystem(), which must return exactly sys_emui. Empty or null values give false.
     */
    public static boolean isEMUI() {
        boolean rst = false;

        String manufacturer = Build.BRAND;
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("Huawei")) {
            rst = true;
        } else {
            String rom = OSUtils.getSystem();
            if (!TextUtils.isEmpty(rom)) {
                if (rom.equals("sys_emui")) {
                    rst = true;
                }
            }
        }
        return rst;
    }


    /**
     * 首页fragment适配器
     */
    private class FragmentsAdapter extends FragmentPagerAdapter {

        /**
         * One cached instance per page, created lazily by getItem; instantiateItem also replaces
         * homeFragment with the restored instance.
         */
        private HomeFragment homeFragment;         //首页
        private ReadFragment readFragment;
        private MeFragment meFragment;

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0, 1 or 2 returns null.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    fragment = homeFragment;
                    break;
                case 1:
                    if (readFragment == null) {
                        readFragment = new ReadFragment();
                    }
                    fragment = readFragment;
                    break;
                case 2:
                    if (meFragment == null) {
                        meFragment = new MeFragment();
                    }
                    fragment = meFragment;
                    break;
            }


            return fragment;
        }

        /**
         * After the activity is recreated the FragmentManager hands back the restored fragment
         * without calling getItem, so the home fragment shown is kept for getItem(0).
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                homeFragment = (HomeFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three navigation items.
            return 3;
        }
    }
}
