/*
 * Drives an auto-advancing advert carousel: a ViewPager of AdvInfo pages and a RadioGroup of dots
 * marking the current page. showAdvData installs the adapter, rebuilds one dot per advert and
 * starts a one-shot timer. When the timer fires, MTimerTask computes the next page on the timer
 * thread and sends message 30303 to the handler, which checks the dot and moves the pager. The
 * page change calls onPageSelected, which records the index and schedules the next tick. The loop
 * runs until cancelTimer stops the Timer; a later page change or showAdvData creates a new one.
 */
package com.lorvilio.jxtp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.adapter.FocusAdvAdapter;
import com.lorvilio.jxtp.mobile.AdvInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowFocusAdvUtil implements ViewPager.OnPageChangeListener {

    /**
     * 显示广告的viewpager
     */
    private ViewPager mAdViewPager;
    /**
     * 广告下面点位置
     */
    private RadioGroup mAdPointGroup;
    /**
     * 广告数据
     */
    private List<AdvInfo> mListAdvData;
    /**
     * 广告的点击监听
     */
    private FocusAdvAdapter.OnItemClickListener onItemClickListener;
    /**
     * 滚动的时间间隔
     */
    private final static long SCORLL_DELAY = 3000;
    /**
     * 定时任务
     */
    private MTimerTask mTimerTask;
    /**
     * 计时器
     * java.util.Timer 工具类，定时器 这是一个对象，可以在到达预设时间的时候通知一个或多个线程。
     */
    private Timer mTimer;


    /**
     * 广告的位置
     */
    private int mPointIndex = 0;

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * 构造方法
     *
     * @param context      上下文
     * @param adViewPager  viewpager
     * @param adPointGroup radiogroup
     */
    public ShowFocusAdvUtil(Context context, ViewPager adViewPager,
                            RadioGroup adPointGroup) {
        this.mContext = context;
        this.mAdViewPager = adViewPager;
        this.mAdPointGroup = adPointGroup;
        // The pager reports page changes here, which is what keeps the timer loop going.
        mAdViewPager.setOnPageChangeListener(this);
    }


    /**
     * Call before showAdvData, because the listener is handed to each adapter only when that
     * adapter is built.
     */
    public void setOnItemClickListener(FocusAdvAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 显示广告数据
     *
     * @param mAdvDatas list集合
     */
    public void showAdvData(List<AdvInfo> mAdvDatas) {
        this.mListAdvData = mAdvDatas;
        if (mListAdvData != null) {
            FocusAdvAdapter focusAdvAdapter = new FocusAdvAdapter(mListAdvData, mContext);
            focusAdvAdapter.setOnItemClickListener(onItemClickListener);
            //设置Viewpager的adapter
            mAdViewPager.setAdapter(focusAdvAdapter);
            // Dots from a previous call are removed, so the group holds one RadioButton per advert
            // in the current list.
            mAdPointGroup.removeAllViews();

            for (int i = 0; i < mListAdvData.size(); i++) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(
                        R.layout.step_num_layout, null);
                radioButton.setClickable(false);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 20;
                this.mAdPointGroup.addView(radioButton,
                        params);
            }
            //位置
            if (mListAdvData.size() == 0) {
                this.mAdPointGroup.setVisibility(View.GONE);
            } else {
                this.mAdPointGroup.setVisibility(View.VISIBLE);
                ((RadioButton) this.mAdPointGroup.getChildAt(0))
                        .setChecked(true);
            }
            int count = this.mAdPointGroup.getChildCount();
            if (count > 0) {
                // mPointIndex survives from the previous list, so it is clamped to the last dot;
                // for example index 4 with a new list of 3 becomes 2.
                if (this.mPointIndex > count - 1) {
                    this.mPointIndex = (count - 1);
                }
                RadioButton radioButton = (RadioButton) this.mAdPointGroup.getChildAt(this.mPointIndex);
                radioButton.setChecked(true);
                resetTimer();
            }
        }
    }

    /**
     * 设置计时器
     */
    private void resetTimer() {
        // Cancelling the old task first leaves at most one pending tick, since user swipes also
        // reach this; schedule runs the task once after 3000 ms, not repeatedly.
        if (mTimerTask != null)
            mTimerTask.cancel();
        mTimerTask = new MTimerTask();
        if (mTimer == null)
            mTimer = new Timer();
        mTimer.schedule(mTimerTask, SCORLL_DELAY);
    }

    /**
     * 停止计时器，页面销毁时调用
     */
    public void cancelTimer() {
        // A cancelled Timer cannot schedule again, so the field is cleared and resetTimer builds a
        // new one next time.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = null;
        // Drops a tick already sent but not yet handled, so the pager is not moved after teardown.
        handler.removeMessages(30303);
    }



    /**
     * Called after a swipe or the handler's setCurrentItem; it keeps mPointIndex and the checked
     * dot in step and restarts the 3000 ms countdown from the new page.
     */
    public void onPageSelected(int index) {
        mPointIndex = index;
        ((RadioButton) this.mAdPointGroup.getChildAt(index)).setChecked(true);
        resetTimer();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 在主线程中处理切换消息
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 30303) {
                // arg1 is the target page from MTimerTask; the null check skips it if the dots
                // were rebuilt with fewer children in between.
                int position = message.arg1;
                RadioButton radioButton = (RadioButton) mAdPointGroup.getChildAt(position);
                if (radioButton != null) {
                    radioButton.setChecked(true);
                    mAdViewPager.setCurrentItem(position, true);
                }
            }
        }
    };

    /**
     * 自定义任务
     */
    private class MTimerTask extends TimerTask {
        private MTimerTask() {
        }

        public void run() {
            //切换点加1，mPointIndex 只在主线程的 onPageSelected 中更新
            int next = ShowFocusAdvUtil.this.mPointIndex + 1;
            //如果切换点大于等于点总个数,切换点赋值为0
            if (next >= mAdPointGroup.getChildCount())
                next = 0;
            //生成线程消息,30303
            Message message = new Message();
            message.what = 30303;
            message.arg1 = next;
            //将消息加入消息队列
            handler.sendMessage(message);
        }
    }
}
