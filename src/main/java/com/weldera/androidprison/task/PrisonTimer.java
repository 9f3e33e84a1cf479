/*
 * Counts down either a phone lock (lockType 1) or a focus session (lockType 2) on a one-thread
 * scheduled executor that ticks every 500 ms and pushes formatted progress to a
 * PrisonTimeListener. Callers set shared state (the absolute deadline, the total seconds, the
 * pause flag and the rest counters), and the tick runnable reads it. Pausing is done by moving the
 * deadline forward one tick per paused tick. In pomodoro mode, a rest countdown follows each focus
 * round and then restarts focus, looping without end. Once past the deadline, the end is reported
 * again on every tick, so stopping depends on cancel().
 */
package com.weldera.androidprison.task;

import android.util.Log;

import com.weldera.androidprison.Utils;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.data.PomodoroTimeModel;
import com.weldera.androidprison.data.PrisonPhoneModel;
import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.LockTimeInfo;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PrisonTimer {

    private static final String TAG = "PrisonServices";

    /**
     * Tick period in ms; it is also the step added to the deadline and to pauseTime on each paused
     * tick, so pause time is counted in 500 ms steps.
     */
    private final int taskScheduleAtFixedRateTime = 500;
    private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    private PrisonTimeListener listener;

    //锁定总时长，单位为秒
    private volatile int totalTime = 0;

    /**
     * Absolute wall-clock deadline in epoch milliseconds, compared against
     * System.currentTimeMillis() on every tick.
     */
    private volatile long endTimeMillis = System.currentTimeMillis();

    /**
     * pomorodoRestTime is the rest length in seconds, countPomorodoRestTime the rest still left in
     * ms, and pauseTime the total paused ms.
     */
    private int pomorodoRestTime = 0;
    private long countPomorodoRestTime = 0L;
    private long pauseTime = 0L;

    private volatile boolean isPause = false;

    private final StringBuilder mFormatBuilder;
    private final Formatter mFormatter;

    private final PrisonPhoneModel prisonInfo;
    private final PomodoroTimeModel pomodoroTimeModel;

    private int lockType = 0;

    public PrisonTimer() {

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        prisonInfo = new PrisonPhoneModel();
        pomodoroTimeModel = new PomodoroTimeModel();
    }

    public long getPauseTime(){
        return pauseTime;
    }

    /**
     * Splits seconds into h:mm:ss, or mm:ss when under an hour, e.g. 3725 gives "1:02:05" and 125
     * gives "02:05"; the shared builder is emptied first because the Formatter appends to it.
     */
    private String stringForTime(int timeSeconds) {

        int seconds = timeSeconds % 60;
        int minutes = timeSeconds / 60 % 60;
        int hours = timeSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public void startPrisonAndroidTimer(int durationSeconds, PrisonTimeListener listener) {

        lockType = 1;

        EyeLog.logd("startPrison time:"+durationSeconds);
        // The product is computed in int before widening, so durations must stay below about
        // 2,147,483 seconds.
        endTimeMillis = System.currentTimeMillis() + durationSeconds * 1000;
        this.totalTime = durationSeconds;
        this.listener = listener;

        // Zero initial delay makes the first tick run immediately, possibly before prisonStart
        // below is delivered.
        scheduledExecutorService.scheduleAtFixedRate(new PrisonRunnable(), 0, taskScheduleAtFixedRateTime, TimeUnit.MILLISECONDS);

        listener.prisonStart(lockType);

        prisonInfo.startTime = System.currentTimeMillis();
        prisonInfo.lockDate = Utils.getCurrentDate();
        prisonInfo.useTime = durationSeconds * 1000;

        Log.i(TAG, "startPrisonAndroidTimer:" + prisonInfo.lockDate+","+this.totalTime);
    }

    public void startFocusPomodoroTimer(int durationSeconds, PrisonTimeListener listener, int focusType, int pomorodoRestTime, String focusUseType) {

        lockType = 2;

        pauseTime = 0L;
        this.pomorodoRestTime = pomorodoRestTime;
        this.countPomorodoRestTime = pomorodoRestTime*1000;

        EyeLog.logd("startFocusPomodoroTimer time:"+durationSeconds+","+focusType);

        if(focusType != FocusManager.FOCUS_INFLATE) {
            endTimeMillis = System.currentTimeMillis() + durationSeconds * 1000;
            //总共时间
            this.totalTime = durationSeconds;
        }else{
            // Infinite mode puts the deadline far in the past; FocusRunnable still skips the end
            // branch by checking focusType, and totalTime keeps its previous value.
            endTimeMillis = Integer.MAX_VALUE;
        }

        this.listener = listener;

        pomodoroTimeModel.startTime = System.currentTimeMillis();
        pomodoroTimeModel.focusType = focusType;
        pomodoroTimeModel.focusUseType = focusUseType;
        pomodoroTimeModel.focusDate = Utils.getCurrentDate();
        pomodoroTimeModel.useTime = durationSeconds * 1000;

        //番茄钟
        scheduledExecutorService.scheduleAtFixedRate(new FocusRunnable(), 0, taskScheduleAtFixedRateTime, TimeUnit.MILLISECONDS);
        listener.prisonStart(lockType);
    }

    //番茄钟休息时间改变
    public void setPomorodoRestTime(int pomorodoRestTime){

        // Only pomodoro mode takes the new length, and a shorter length clamps the rest already
        // running (e.g. 240000 ms left, new 180 s gives 180000); a clamp during rest also makes
        // the next tick see a full count and call startFocusRest again.
        if(pomodoroTimeModel != null && pomodoroTimeModel.getFocusType() == FocusManager.FOCUS_TIME_TYPE){
            this.pomorodoRestTime = pomorodoRestTime;

            if(countPomorodoRestTime > this.pomorodoRestTime*1000){

                countPomorodoRestTime = this.pomorodoRestTime*1000;
            }
        }
    }

    //极简模式下时间改变
    public void changeCountDownTime(int time){

        // Only shortens: with 600 s left and time 300, the deadline becomes now plus 300 s and
        // totalTime 300; with 200 s left, nothing changes.
        if(pomodoroTimeModel != null && pomodoroTimeModel.getFocusType() == FocusManager.FOCUS_COUNT_DOWN) {

            //比较实际时间
            long realTimeSecond = (endTimeMillis - System.currentTimeMillis()) / 1000L;

            if (realTimeSecond > time) {
                endTimeMillis = System.currentTimeMillis() + time * 1000;
                //总共时间
                this.totalTime = time;
            }
        }
    }

    //番茄钟改变专注时间
    public void changeFocusTime(int focusTime){

        // totalTime always changes, and it also sets the length of the next focus round after
        // rest, but the current deadline only moves if it is later than the new length.
        if(pomodoroTimeModel != null && pomodoroTimeModel.getFocusType() == FocusManager.FOCUS_TIME_TYPE){
            this.totalTime = focusTime;

            //比较实际时间
            long realTimeSecond = (endTimeMillis - System.currentTimeMillis()) / 1000L;
            if(realTimeSecond > focusTime){
                endTimeMillis = System.currentTimeMillis() + focusTime * 1000;
            }
        }
    }

    public int getLockType(){
        return lockType;
    }

    private class PrisonRunnable implements Runnable{

        private final LockTimeInfo lockTimeInfo = new LockTimeInfo();

        @Override
        public void run() {

            Log.i("PrisonTimer", "PrisonRunnable prisonAndroidTime:"+PrisonTimer.this.totalTime);

            // While paused, the deadline moves with the clock so the remaining time stays fixed,
            // and the listener gets no update.
            if (isPause) {
                endTimeMillis += taskScheduleAtFixedRateTime;
            } else {
                long curTime = System.currentTimeMillis();
                if (curTime > endTimeMillis) {
                    prisonInfo.endTime = curTime;
                    prisonInfo.isInterrupt = 0;

                    listener.prisonEnd();
                    listener.prisonInfo(prisonInfo);
                } else {
                    //倒计时的秒数
                    int scheduling = (int) ((endTimeMillis - curTime) / 1000L);
                    String strRemainTime = stringForTime(scheduling);

                    // The same LockTimeInfo instance is filled and passed on every tick, so
                    // listeners see it change between calls.
                    lockTimeInfo.setData(strRemainTime);
                    lockTimeInfo.setAlready(stringForTime(totalTime - scheduling));

                    lockTimeInfo.setPercent(100 - scheduling * 100 / totalTime);
                    lockTimeInfo.setCur(totalTime - scheduling);
                    lockTimeInfo.setTotal(totalTime);

                    listener.prisonTimeChange(lockTimeInfo);
                }
            }
        }
    }

    public void pauseOrStart(){

        // Only flips the flag; the next tick applies the new state.
        isPause = !isPause;
        listener.isPause(isPause);
    }

    public interface PrisonTimeListener{

        void prisonStart(int lockType);
        void restTimeChange(LockTimeInfo lockTimeInfo);
        void prisonTimeChange(LockTimeInfo lockTimeInfo);
        void isPause(boolean isPause);

        void prisonEnd();
        void prisonInfo(PrisonPhoneModel phoneModel);
        void pomodoroInfo(PomodoroTimeModel pomodoroTimeModel);

        void startFocusRest();
        void stopFocusRest();
    }

    public PrisonPhoneModel getPrisonInfo() {
        return prisonInfo;
    }

    public PomodoroTimeModel getPomodoroTimeModel(){
        return pomodoroTimeModel;
    }

    /**
     * Returns the same object as getPomodoroTimeModel.
     */
    public PomodoroTimeModel getPomorodoInfo() {
        return pomodoroTimeModel;
    }

    public void cancel(){
        // A shut-down executor accepts no new tasks, so a timer cannot be started again after
        // cancel.
        scheduledExecutorService.shutdownNow();
    }

    private class FocusRunnable implements Runnable{

        private final LockTimeInfo lockTimeInfo = new LockTimeInfo();

        @Override
        public void run() {

            long curTime = System.currentTimeMillis();

            //如果当前时间大于结束时间
            if (curTime > endTimeMillis && PrisonTimer.this.pomodoroTimeModel.focusType != FocusManager.FOCUS_INFLATE) {

                if(PrisonTimer.this.pomodoroTimeModel.focusType == FocusManager.FOCUS_TIME_TYPE) {

                    // During rest, a pause freezes the rest countdown but still adds to pauseTime;
                    // the deadline is already past and is left alone.
                    if (isPause) {
                        pauseTime += taskScheduleAtFixedRateTime;
                    } else {

                        if(countPomorodoRestTime > 0){
                            // Fires only on the first rest tick, when the counter still holds
                            // exactly the full rest: with 300 s rest, 300000 ms gives 300 and
                            // fires, then 299500 gives 299 and does not.
                            if((countPomorodoRestTime / 1000L) == pomorodoRestTime){
                                EyeLog.logi("---start focus rest---");
                                listener.startFocusRest();
                            }
                            countPomorodoRestTime -= taskScheduleAtFixedRateTime;

                            // Remaining rest in seconds, so percent counts down, e.g. 150000 ms of
                            // a 300 s rest gives 50.
                            int schedule = (int) (countPomorodoRestTime / 1000L);
                            lockTimeInfo.setData(stringForTime(schedule));
                            lockTimeInfo.setAlready(stringForTime(schedule));

                            lockTimeInfo.setPercent(schedule * 100 / pomorodoRestTime);
                            lockTimeInfo.setCur(schedule);
                            lockTimeInfo.setTotal(totalTime);

                            listener.restTimeChange(lockTimeInfo);
                        }else{
                            // When rest runs out, the rest counter is refilled and a new deadline
                            // is set from totalTime, starting the next focus round.
                            countPomorodoRestTime = pomorodoRestTime*1000;
                            endTimeMillis = System.currentTimeMillis() + totalTime * 1000;

                            listener.stopFocusRest();
                        }
                    }

                }else{
                    // Countdown mode ends here; pauseTimes stores whole seconds of paused time,
                    // truncated.
                    pomodoroTimeModel.endTime = curTime;
                    pomodoroTimeModel.isInterrupt = 0;
                    pomodoroTimeModel.pauseTimes = (int) (pauseTime / 1000);

                    listener.prisonEnd();
                    listener.pomodoroInfo(pomodoroTimeModel);
                }

            } else {
                // While paused, the deadline moves forward and the same amount is added to
                // pauseTime, so pauseTime equals the time spent paused, counted in 500 ms ticks.
                if (isPause) {
                    endTimeMillis += taskScheduleAtFixedRateTime;
                    //累计用户暂停时间
                    pauseTime += taskScheduleAtFixedRateTime;
                } else {

                    //番茄钟
                    if(PrisonTimer.this.pomodoroTimeModel.focusType == FocusManager.FOCUS_TIME_TYPE) {

                        //倒计时的秒数
                        int scheduling = (int) ((endTimeMillis - curTime) / 1000L);

                        String strRemainTime = stringForTime(scheduling);
                        lockTimeInfo.setData(strRemainTime);
                        lockTimeInfo.setAlready(stringForTime(totalTime - scheduling));

                        //已用时间与总时间的百分比
                        lockTimeInfo.setPercent(100 - scheduling * 100 / totalTime);
                        lockTimeInfo.setCur(totalTime - scheduling);
                        lockTimeInfo.setTotal(totalTime);

                        listener.prisonTimeChange(lockTimeInfo);
                    }
                    //极简模式
                    else if(PrisonTimer.this.pomodoroTimeModel.focusType == FocusManager.FOCUS_COUNT_DOWN){
                        //倒计时的秒数
                        int scheduling = (int) ((endTimeMillis - curTime) / 1000L);

                        String strRemainTime = stringForTime(scheduling);
                        lockTimeInfo.setData(strRemainTime);
                        lockTimeInfo.setAlready(stringForTime(totalTime - scheduling));

                        //已用时间的百分比
                        lockTimeInfo.setPercent(100 - scheduling * 100 / totalTime);
                        lockTimeInfo.setCur(totalTime - scheduling);
                        lockTimeInfo.setTotal(totalTime);

                        listener.prisonTimeChange(lockTimeInfo);
                    }
                    //无限模式
                    else if(PrisonTimer.this.pomodoroTimeModel.focusType == FocusManager.FOCUS_INFLATE){

                        // Elapsed focus seconds exclude paused time, e.g. started 10000 ms ago
                        // with 2000 ms paused gives 8 and shows "00:08".
                        int scheduling = (int) (curTime - PrisonTimer.this.pomodoroTimeModel.startTime - pauseTime)/1000;

                        String strRemainTime = "无限模式";
                        lockTimeInfo.setData(strRemainTime);
                        lockTimeInfo.setAlready(stringForTime(scheduling));

                        lockTimeInfo.setPercent(0);
                        lockTimeInfo.setCur(scheduling);
                        lockTimeInfo.setTotal(totalTime);

                        listener.prisonTimeChange(lockTimeInfo);
                    }
                }
            }
        }
    }
}
