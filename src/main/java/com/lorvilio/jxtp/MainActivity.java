/*
 * Runs the app's five-tab main screen, a sliding left menu and the push-message setup. A tab tap
 * goes through onCheckedChanged, which detaches the shown fragment and adds or reattaches the
 * chosen one. Tabs 02 and 04 first need a logged-in CommonData.mUserInfo; without one they launch
 * LoginActivity, and onActivityResult either completes the switch or restores the previous tab.
 * The left menu's items toggle push, clear caches, check for updates or open web pages. Login and
 * logout re-run the push alias binding and the goods refresh, and onResume redraws the
 * login-dependent labels from CommonData.mUserInfo.
 */
package com.lorvilio.jxtp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.jxtp.adapter.LeftMenuItemAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.db.PushMsgDao;
import com.lorvilio.jxtp.fragment.HomeFragment;
import com.lorvilio.jxtp.fragment.MyOrderFragment;
import com.lorvilio.jxtp.fragment.NearFragment;
import com.lorvilio.jxtp.fragment.NewsListFragment;
import com.lorvilio.jxtp.fragment.WorkbenchFragment;
import com.lorvilio.jxtp.mobile.LastVerInfo;
import com.lorvilio.jxtp.mobile.MessageInfo;
import com.lorvilio.jxtp.notification.NotificationApp;
import com.lorvilio.jxtp.notification.NotificationItem;
import com.lorvilio.jxtp.parser.CheckVersionParser;
import com.lorvilio.jxtp.util.ExitUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil;
import com.lorvilio.jxtp.util.SharedPreferencesUtil.Key;
import com.lorvilio.jxtp.util.WindowAdvHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup mRgTab;
    private FragmentTransaction mFt;
    /**
     * The fragment now attached in the content frame; onCheckedChanged detaches it before showing
     * another, and it is null only before the first tab switch.
     */
    private Fragment mCurFragment;
    /**
     * Each tab fragment is created on its first selection and afterwards only detached and
     * reattached, so one instance per tab lives as long as this activity.
     */
    private HomeFragment mHomeFragment;
    private WorkbenchFragment mMyWorkbeanFragment;
    private NewsListFragment mRecentActivitysFragment;
    private NearFragment mNearFragment;
    private MyOrderFragment mMyOrderFragment;

    /**
     * Child index in mRgTab (0 to 4) of the last tab whose switch was committed. onActivityResult
     * re-checks that child after a failed login, so it relies on the radio buttons being the
     * group's children in tab order.
     */
    private int mBeforeCheckedTabIndex;

    /**
     * These request codes tell onActivityResult which path started LoginActivity: the menu or
     * title login button, a tap on tab 02, or a tap on tab 04.
     */
    private final int mRequestCodeForLoginByClickLoginBtn = 3100;
    private final int mRequestCodeForLoginByTab02 = 3102;
    private final int mRequestCodeForLoginByTab04 = 3104;

    private SlidingPaneLayout mSlidingPaneLayout;
    private ExpandableListView mExpandMenuLeftListView;
    private TextView mLeftMenuExitView;
    private TextView mTvLeftMenuMsg;

    private WindowAdvHelper mWindowAdvHelper;

    private PushAgent mPushAgent;

    private ExitUtil mExitUtil;

    /**
     * Stores Key.Push_Msg_toggle, where an empty value means push is on and "close" means push is
     * off.
     */
    private SharedPreferencesUtil mPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android needs window features requested before setContentView adds content, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPreferencesUtil = new SharedPreferencesUtil(this);
        initMenu();
        initView();
        mExitUtil = new ExitUtil(this);
        // initUmeng must run before toggleUmengPush below, because it assigns the mPushAgent that
        // the toggle uses.
        initUmeng();

        // 按设置开启或关闭友盟推送
        toggleUmengPush(TextUtils.isEmpty(mPreferencesUtil.getCacheData(Key.Push_Msg_toggle)));

        mWindowAdvHelper = new WindowAdvHelper(this);

    }

    private void initView() {
        mRgTab = (RadioGroup) findViewById(R.id.rgTabs_activity_main);
        // The direct onCheckedChanged call builds mHomeFragment at once, which setViewByUser in
        // onResume dereferences without a null check.
        mRgTab.setOnCheckedChangeListener(this);
        // 首次打开默认为首页
        onCheckedChanged(mRgTab, R.id.rBtnTab01_activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns, so the login labels follow whatever
        // CommonData.mUserInfo holds by then.
        closeLeftMenu();
        setViewByUser();
        mWindowAdvHelper.onResume();
    }

    @Override
    protected void onPause() {
        // The helper is paused before super.onPause, the reverse of the order used in onResume.
        mWindowAdvHelper.onPause();
        super.onPause();
    }

    /** 切换推送状态 */
    private void toggleUmengPush(boolean toggle) {
        // The caller passes true when the stored toggle is empty. Enabling also re-runs the alias
        // binding, while disabling leaves the alias as it is.
        if (toggle) {
            mPushAgent.enable();
            toggleUmengAliasPush();
        } else {
            mPushAgent.disable();
        }
    }

    /** 别名绑定和解绑 */
    private void toggleUmengAliasPush() {
        // A background thread lets the retries sleep without blocking the UI. The outer loop
        // checks up to five times whether the agent is enabled, sleeping i*3 seconds (3, 6, 9, 12,
        // 15) after each check that fails.
        new Thread() {
            public void run() {
                for (int i = 1; i <= 5; i++) {
                    if (mPushAgent.isEnabled()) {
                        // The same last-login id is used for both adding and removing, so after
                        // logout the alias removed is the one of the user who was last logged in.
                        String alias = CommonData.mLastLoginHistoryUserId;
                        String aliasType = "tps_user_id";
                        int j = 1;
                        // Once the agent is enabled, this loop binds the alias when a user is
                        // logged in or unbinds it when none is, making up to five calls. Between
                        // failed calls it sleeps j*3 seconds, 45 seconds in total.
                        while (j <= 5) {
                            try {
                                boolean flag;
                                if (CommonData.mUserInfo == null) {
                                    flag = mPushAgent.removeAlias(alias, aliasType);
                                } else {
                                    flag = mPushAgent.addAlias(alias, aliasType);
                                }
                                // A true result from either call ends the whole thread, not just
                                // this loop.
                                if (flag) {
                                    return;
                                }
                                try {
                                    TimeUnit.SECONDS.sleep(j * 3);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // After five failed calls the inner loop ends, and the next outer
                                // pass starts a new round with j set back to 1.
                                j++;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // An exception from the push call drops this round, and the outer
                                // loop goes straight to its next pass without sleeping.
                                break;
                            }
                        }
                    } else {
                        // The agent is not enabled yet, so this pass waits. After the fifth outer
                        // pass the thread ends without binding.
                        try {
                            TimeUnit.SECONDS.sleep(i * 3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }.start();

    }

    /** 初始化友盟推送 */
    private void initUmeng() {
        mPushAgent = PushAgent.getInstance(this);
        // 关闭友盟调试模式
        mPushAgent.setDebugMode(false);
        // Custom messages are re-posted to the main looper, so parsing, the database write, the
        // broadcast and the notification all run on the main thread.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // msg.custom must hold MessageInfo JSON. A parse or save failure is
                            // caught below, and the message is then dropped without any broadcast
                            // or notification.
                            MessageInfo msgInfo = new Gson()//
                                    .fromJson(msg.custom, new TypeToken<MessageInfo>() {}.getType());
                            PushMsgDao msgDao = new PushMsgDao(MainActivity.this);
                            long id = msgDao.save(msgInfo);
                            msgDao.closeDB();
                            System.out.println("保存消息=" + id);
                            // An id of -1 counts as not saved, so nothing is announced for that
                            // message.
                            if (id != -1) {
                                // 发广播通知
                                Intent intent = new Intent("ACTION_RECEIVE_UMENG_MESSAGE");
                                // Receivers of ACTION_RECEIVE_UMENG_MESSAGE get the new row id as
                                // the long extra "id".
                                intent.putExtra("id", id);
                                sendBroadcast(intent);

                                // 发通知，显示到系统状态栏
                                String tickerText = "1".equals(msgInfo.type) ? "订单消息" : "系统消息";
                                // A type of "1" gives the ticker for order messages. Any other
                                // value, including null, gives the ticker for system messages.
                                NotificationItem item = new NotificationItem(tickerText, msgInfo.title, msgInfo.desc,
                                        MessageDetailActivity.class);
                                Bundle bundle = new Bundle();
                                // MessageDetailActivity reads this "_id" to load the saved row.
                                bundle.putLong("_id", id);
                                item.bundle = bundle;
                                item.sound = true;// 提示音
                                // The notification key is the row id as a string.
                                // MessageDetailActivity removes the notification with the same
                                // module and key when it shows the message.
                                App.getInstance().launchNotification(NotificationApp.NotificationModule.MESSAGE, String.valueOf(id), item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        };
        // The handler is registered here, before toggleUmengPush can enable the agent in onCreate.
        mPushAgent.setMessageHandler(messageHandler);
    }

    /** 清除缓存 */
    private void clearCacheData() {
        // All the clearing runs only on the positive button; the cancel button just dismisses the
        // dialog.
        new AlertDialog.Builder(this).setTitle("清除缓存").setMessage("确定要清除缓存吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除缓存
                        mPreferencesUtil.clearCacheData();

                        // 删除缓存文件
                        deleteFile(getCacheDir());

                        // 清空消息
                        PushMsgDao msgDao = new PushMsgDao(MainActivity.this);
                        // Every stored push message is removed as well, and the DAO is closed
                        // right after, as in each other use of PushMsgDao here.
                        msgDao.clearMsg();
                        msgDao.closeDB();

                        Toast.makeText(MainActivity.this, "缓存已清空", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /** 检查版本更新 */
    private void updateVersion() {
        // The callback dismisses this dialog first, whatever the response turns out to be.
        showProgressDialog(null, "版本检测中");

        HttpRequest request = new HttpRequest();
        AQueryUtil aQuery = new AQueryUtil(this);
        CheckVersionParser.MyRequestBody body = new CheckVersionParser.MyRequestBody();

        // The MyRequestBody is sent to CommonData.SEVER_HOST, and the callback receives a null
        // response when the request fails.
        request.excuteJson(CommonData.SEVER_HOST, body, aQuery, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                dismissProgressDialog();
                // A null response, a failed header, a missing body or data, and any exception
                // below all end in the same "no new version" toast.
                if (response != null) {
                    CheckVersionParser paser = new CheckVersionParser(response);
                    if (paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody != null
                            && ((CheckVersionParser.MyResponseBody) paser.getResponse().mBody).data != null) {
                        try {
                            final LastVerInfo verInfo = ((CheckVersionParser.MyResponseBody) paser.getResponse().mBody).data;
                            PackageManager pm = MainActivity.this.getPackageManager();
                            PackageInfo pi = pm.getPackageInfo(MainActivity.this.getApplicationContext().getPackageName(), 0);
                            int currentVer = pi.versionCode;
                            // The app counts as up to date only if its versionCode is at least
                            // both limits. For example, with forceMiniVer 10 and verCode 12,
                            // version 12 gets the toast, 11 gets the optional dialog and 9 gets
                            // the forced one.
                            if (currentVer >= verInfo.forceMiniVer && currentVer >= verInfo.verCode) {
                                Toast.makeText(MainActivity.this, R.string.no_new_version, Toast.LENGTH_SHORT).show();
                            } else {
                                // 需要更新，提示用户
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("更新提示");
                                builder.setMessage(verInfo.des);
                                // The dialog can't be cancelled, so back does not dismiss it and
                                // the user must press one of its buttons.
                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MainActivity.this, UpdateSoftActivity.class);
                                        // UpdateSoftActivity gets the download address as the
                                        // "softAddress" extra.
                                        intent.putExtra("softAddress", verInfo.downloadUrl);
                                        startActivity(intent);
                                    }
                                });
                                // Below forceMiniVer the only other choice is update_exit, which
                                // closes the whole app through App.exit.
                                if (currentVer < verInfo.forceMiniVer) {
                                    // 必须升级
                                    builder.setNegativeButton(R.string.update_exit, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            App.getInstance().exit();
                                        }
                                    });
                                    builder.create().show();
                                } else {
                                    // 可以不升级
                                    builder.setNegativeButton(R.string.update_next, null);
                                    builder.create().show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, R.string.no_new_version, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, R.string.no_new_version, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.no_new_version, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** 删除文件 */
    private void deleteFile(File dir) {
        // Recurses into subdirectories. Files and the emptied subdirectories are removed at once,
        // so the splash downloads its images again; the directory passed in stays.
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFile(file);
                // The subdirectory is emptied by the recursive call before its own delete, because
                // File.delete does not remove a non-empty directory.
                file.delete();
            } else if (file.isFile()) {
                file.delete();
            }
        }
    }

    private void initMenu() {
        mSlidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.spl_main_left_menu_layout);
        // The pane is kept invisible while closed. onClick shows it just before opening, and
        // onPanelClosed hides it again.
        mSlidingPaneLayout.setVisibility(View.INVISIBLE);
        mSlidingPaneLayout.findViewById(R.id.handle_main_left_menu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLeftMenu();
            }
        });
        mSlidingPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
            }

            @Override
            public void onPanelClosed(View panel) {
                // Hides the pane after every close, whether the close came from a swipe, the
                // handle, back or the code.
                mSlidingPaneLayout.setVisibility(View.INVISIBLE);
            }
        });
        mTvLeftMenuMsg = (TextView) mSlidingPaneLayout.findViewById(R.id.tvMsg_main_left_menu_layout);

        // 初始化选项listview
        mExpandMenuLeftListView = (ExpandableListView) mSlidingPaneLayout.findViewById(R.id.expandListView_main_left_layout);
        // Declared final so the child-click listener can refresh the menu rows after the push
        // setting changes.
        final LeftMenuItemAdapter leftMenuItemAdapter = new LeftMenuItemAdapter(this);
        mExpandMenuLeftListView.setAdapter(leftMenuItemAdapter);

        mLeftMenuExitView = (TextView) mSlidingPaneLayout.findViewById(R.id.btnExit_main_left_menu_layout);
        mLeftMenuExitView.setOnClickListener(this);

        mExpandMenuLeftListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The group and child positions are fixed to the adapter's order: group 0 holds
                // push, cache and update, and group 1 holds the two web pages.
                if (groupPosition == 0) {

                    if (childPosition == 0) {
                        // An empty value means push is on now, so the code stores "close" and
                        // disables it; otherwise it removes the key and enables push.
                        String flag = mPreferencesUtil.getCacheData(Key.Push_Msg_toggle);
                        if (TextUtils.isEmpty(flag)) {
                            mPreferencesUtil.cacheData(Key.Push_Msg_toggle, "close");
                            toggleUmengPush(false);
                        } else {
                            mPreferencesUtil.removeCacheData(Key.Push_Msg_toggle);
                            toggleUmengPush(true);
                        }
                        leftMenuItemAdapter.notifyDataSetChanged();
                    } else if (childPosition == 1) {
                        clearCacheData();
                    } else if (childPosition == 2) {
                        updateVersion();
                    }
                } else if (groupPosition == 1) {

                    // 打开网页，option 为 1 或 2
                    if (childPosition == 0) {
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("option", 1);
                        startActivity(intent);
                        closeLeftMenu();
                    } else if (childPosition == 1) {
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("option", 2);
                        startActivity(intent);
                        closeLeftMenu();
                    }

                }

                // Returning false leaves the child click unconsumed.
                return false;
            }
        });
    }

    /** 设置页面内容 */
    private void setViewByUser() {
        // Logged out, both the title's right button and the menu button read as login; logged in,
        // both read as logout.
        if (CommonData.mUserInfo == null) {
            mHomeFragment.setRightMenu("登录");
            mTvLeftMenuMsg.setText(R.string.main_left_noLogin_msg);
            mLeftMenuExitView.setText("登录");
        } else {
            mHomeFragment.setRightMenu("退出");
            String msgFormat = getString(R.string.main_left_login_msg);
            // When trueName is empty or null, the phone number is shown instead, and it replaces
            // the "XXX" placeholder in main_left_login_msg.
            String nickName = CommonData.mUserInfo.trueName;
            if (TextUtils.isEmpty(nickName)) {
                nickName = CommonData.mUserInfo.phoneNo;
            }
            mTvLeftMenuMsg.setText(msgFormat.replace("XXX", nickName));
            mLeftMenuExitView.setText("退出");
        }
    }

    /** 注销帐号 */
    private void logout() {
        new AlertDialog.Builder(this).setTitle("退出").setMessage("确定要退出当前帐号吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If a login-only tab is shown, checking the first radio runs onCheckedChanged
                // synchronously and switches to home while the user is still set.
                if (mRgTab.getCheckedRadioButtonId() == R.id.rBtnTab02_activity_main
                        || mRgTab.getCheckedRadioButtonId() == R.id.rBtnTab04_activity_main) {
                    ((RadioButton) mRgTab.getChildAt(0)).setChecked(true);
                }
                closeLeftMenu();
                // The user is cleared before the following calls, so setViewByUser shows
                // logged-out labels and the alias thread takes its remove branch.
                CommonData.mUserInfo = null;
                setViewByUser();
                toggleUmengAliasPush();
                refreshGoodsPrice();
            }
        }).setNegativeButton("取消", null).create().show();
    }

    /**
     * Only the home and near fragments that already exist get refreshed; tabs never opened are
     * skipped.
     */
    private void refreshGoodsPrice() {
        if (mHomeFragment != null) {
            mHomeFragment.refreshGoods();
        }
        if (mNearFragment != null) {
            mNearFragment.refreshGoods();
        }
    }

    @Override
    public void onClick(View v) {
        // The left title icon toggles the menu, and the pane is made visible before openPane
        // because it is kept invisible while closed.
        if (v.getId() == R.id.ivLeft_common_title_layout) {
            if (mSlidingPaneLayout.isOpen()) {
                mSlidingPaneLayout.closePane();
            } else {
                mSlidingPaneLayout.setVisibility(View.VISIBLE);
                mSlidingPaneLayout.openPane();
            }
        } else if (v.getId() == R.id.tvRight_common_title_layout) {
            // The right title button acts exactly like the menu's login or logout button.
            onClick(mLeftMenuExitView);
        }
        // 退出按钮
        else if (v.getId() == R.id.btnExit_main_left_menu_layout) {
            if (CommonData.mUserInfo == null) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                // This request code changes no tab; onActivityResult only rebinds and refreshes
                // after this login, and onResume updates the labels.
                startActivityForResult(intent, mRequestCodeForLoginByClickLoginBtn);
                closeLeftMenu();
            } else {
                logout();
            }
        }
    }

    private void closeLeftMenu() {
        // Closing is skipped when the pane is already closed.
        if (mSlidingPaneLayout.isOpen()) {
            mSlidingPaneLayout.closePane();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // A new transaction is built on each call. Tabs 02 and 04 can return before commit, so
        // their pending detach is dropped and the current fragment stays shown.
        mFt = getSupportFragmentManager().beginTransaction();
        if (mCurFragment != null) {
            mFt.detach(mCurFragment);
        }
        switch (checkedId) {
        case R.id.rBtnTab01_activity_main:
            if (mHomeFragment == null) {
                mHomeFragment = new HomeFragment();
                mFt.add(R.id.flContent_ativity_main, mHomeFragment);
            } else {
                mFt.attach(mHomeFragment);
            }
            mCurFragment = mHomeFragment;

            // This index is the radio button's child position, and onActivityResult uses it.
            mBeforeCheckedTabIndex = 0;
            break;
        case R.id.rBtnTab02_activity_main:
            // Without a user, LoginActivity starts. onActivityResult then either re-runs this case
            // or re-checks the previous tab, and mBeforeCheckedTabIndex stays unchanged until
            // then.
            if (CommonData.mUserInfo == null) {
                Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivityForResult(intent, mRequestCodeForLoginByTab02);
                return;
            }
            if (mMyWorkbeanFragment == null) { // 我的工作台
                mMyWorkbeanFragment = new WorkbenchFragment();
                mFt.add(R.id.flContent_ativity_main, mMyWorkbeanFragment);
            } else {
                mFt.attach(mMyWorkbeanFragment);
            }
            mCurFragment = mMyWorkbeanFragment;
            mBeforeCheckedTabIndex = 1;
            break;
        case R.id.rBtnTab03_activity_main:
            // 附近
            if (mNearFragment == null) {
                mNearFragment = new NearFragment();
                mFt.add(R.id.flContent_ativity_main, mNearFragment);
            } else {
                mFt.attach(mNearFragment);
            }
            mCurFragment = mNearFragment;
            mBeforeCheckedTabIndex = 2;
            break;
        case R.id.rBtnTab04_activity_main:
            if (CommonData.mUserInfo == null) {
                Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivityForResult(intent, mRequestCodeForLoginByTab04);
                return;
            }
            if (mMyOrderFragment == null) { // 我的单据
                mMyOrderFragment = new MyOrderFragment();
                mFt.add(R.id.flContent_ativity_main, mMyOrderFragment);
            } else {
                mFt.attach(mMyOrderFragment);
            }
            mCurFragment = mMyOrderFragment;
            mBeforeCheckedTabIndex = 3;
            break;
        case R.id.rBtnTab05_activity_main:
            if (mRecentActivitysFragment == null) {
                mRecentActivitysFragment = new NewsListFragment();
                mFt.add(R.id.flContent_ativity_main, mRecentActivitysFragment);
            } else {
                mFt.attach(mRecentActivitysFragment);
            }
            mCurFragment = mRecentActivitysFragment;
            mBeforeCheckedTabIndex = 4;
            break;
        default:
            break;
        }

        // The commit is asynchronous: the detach and attach take effect when the main thread runs
        // the pending transaction.
        mFt.commit();
    }

    /**
     * Checking the fourth radio runs onCheckedChanged through the listener, which creates
     * mMyOrderFragment for a logged-in user; tabIndex is then passed on to changeTab.
     */
    public void changeTabToOrder(int tabIndex) {
        ((RadioButton) mRgTab.getChildAt(3)).setChecked(true);
        mMyOrderFragment.changeTab(tabIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a failed login, re-checking the previous radio fires the listener and shows that
        // tab again. After a success the radio already shows tab 02, so the listener does not fire
        // and the direct call builds the tab.
        if (requestCode == mRequestCodeForLoginByTab02) {
            if (CommonData.mUserInfo == null) { // 登录失败，还要选中之前的tab
                ((RadioButton) mRgTab.getChildAt(mBeforeCheckedTabIndex)).setChecked(true);
            } else { // 登录成功
                onCheckedChanged(mRgTab, R.id.rBtnTab02_activity_main);
                toggleUmengAliasPush();
                refreshGoodsPrice();
            }
        } else if (requestCode == mRequestCodeForLoginByTab04) {
            if (CommonData.mUserInfo == null) { // 登录失败，还要选中之前的tab
                ((RadioButton) mRgTab.getChildAt(mBeforeCheckedTabIndex)).setChecked(true);
            } else { // 登录成功
                onCheckedChanged(mRgTab, R.id.rBtnTab04_activity_main);
                toggleUmengAliasPush();
                refreshGoodsPrice();
            }
        } else if (requestCode == mRequestCodeForLoginByClickLoginBtn) {
            // A login from the button changes no tab, so only the alias binding and the goods
            // refresh run here.
            if (CommonData.mUserInfo != null) {
                toggleUmengAliasPush();
                refreshGoodsPrice();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is always consumed: it closes the menu if it is open, and otherwise ExitUtil
        // handles the exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSlidingPaneLayout.isOpen()) {
                closeLeftMenu();
            } else {
                mExitUtil.exit();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // The push agent is disabled before super.onDestroy, so custom messages stop reaching this
        // activity's handler.
        mPushAgent.disable();
        super.onDestroy();
    }
}
