/*
 * Lock-settings screen: it opens activities to pick the lock background and the centre text, lets
 * the user set the daily number of unlock chances through UnlockTimesDialog, toggles full-screen
 * lock mode, and runs a page rotator. Results from started activities return in onActivityResult
 * and are passed on to the host activity as Message objects through setMessageToActivity. The
 * rotator is a loop: sendMessageUpdateLoop posts UPDATE_LOOP five seconds ahead, and UIMyHandler
 * moves the pager one page on and calls sendMessageUpdateLoop again, until onDestroyView clears
 * the handler. startPhotoZoom and prepareResultUri build a crop request whose output file is kept
 * in cropImageFile for the crop result.
 */
package com.weldera.androidprison.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.phone.androidprison.R;
import com.weldera.androidprison.SetLockBackgroundActivity;
import com.weldera.androidprison.SetLockTextActivity;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.common.MViewPagerAdapter;
import com.weldera.androidprison.common.ServerMsg;
import com.weldera.androidprison.common.UIHandler;
import com.weldera.androidprison.dialog.UnlockTimesDialog;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.NoSlidingViewPager;
import com.weldera.androidprison.view.SwitchButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PrisonFragment extends BaseFragment {

    private NoSlidingViewPager loopPager;
    private LinearLayout loopPagerHint;
    private SwitchButton switchLockModeBtn;

    /**
     * Set together by prepareResultUri: resultUri is the crop output target and cropImageFile its
     * file, whose path is reported when a SERVICES_BACKGROUND_CROP result comes in; both stay null
     * until then.
     */
    private Uri resultUri = null;
    private File cropImageFile = null;
    /**
     * Handler for the page rotator; it is created with the fragment instance and reaches the
     * fragment only through its ref.
     */
    private UIMyHandler updateHandler = new UIMyHandler(this);
    /**
     * The what code of rotator messages; UIMyHandler ignores any other code.
     */
    private static final int UPDATE_LOOP = 9999;
    private TextView mCenterTextView;

    private TextView mNumFocusUnlock;


    @Override
    public View getViewByLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prison, container, false);
    }

    @Override
    public void initViewAction(View mAnchorView) {
        mAnchorView.findViewById(R.id.lock_phone_setting_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetLockBackgroundActivity.class);
                // The request code doubles as the Message what that onActivityResult sends to the
                // activity.
                startActivityForResult(intent, ServerMsg.SERVICES_BACKGROUND_CHANGED);
            }
        });
        mCenterTextView = mAnchorView.findViewById(R.id.set_center_text);
        mCenterTextView.setText(PrisonManager.getManager(getActivity()).getPrisonLocalBackgroundManager().getmPrisonCenterText());
        mAnchorView.findViewById(R.id.lock_phone_setting_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetLockTextActivity.class);
                // The current centre text goes along as center_text, so the editor can start from
                // it.
                intent.putExtra("center_text", mCenterTextView.getText());
                startActivityForResult(intent, ServerMsg.SERVICES_LOCK_TEXT_CHANGED);
            }
        });

        mNumFocusUnlock = mAnchorView.findViewById(R.id.num_to_unlock);
        // Shows the chances still left today, as kept by PrisonManager.
        mNumFocusUnlock.setText(String.valueOf(PrisonManager.getFocusUnlockChancesToday(getActivity())));

        mAnchorView.findViewById(R.id.lock_phone_setting_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UnlockTimesDialog unlockTimesDialog = new UnlockTimesDialog(getActivity());
                unlockTimesDialog.showDialog();
                unlockTimesDialog.setLockClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unlockTimesDialog.dismissDialog();
                        //调整今日剩余次数
                        int defaultChance = PrisonManager.getDefaultUnlockNums(getActivity());
                        int currentChance = PrisonManager.getFocusUnlockChancesToday(getActivity());
                        int selectChance = unlockTimesDialog.getSelectUnlockTime();
                        PrisonManager.setDefaultUnlockNums(getActivity(), selectChance);
                        int diff = selectChance - (defaultChance - currentChance);

                        EyeLog.logi("defaultChance:" + defaultChance + ",currentChance:" + currentChance + ",selectChance:" + selectChance);
                        // A zero or negative diff means the new limit is already used up, so
                        // today's remaining count becomes 0.
                        if (diff > 0) {
                            PrisonManager.setFocusUnlockChancesToday(getActivity(), diff);
                        } else {
                            PrisonManager.setFocusUnlockChancesToday(getActivity(), 0);
                        }
                        // Reads the stored value back instead of using diff, so the view shows
                        // what PrisonManager holds.
                        mNumFocusUnlock.setText(String.valueOf(PrisonManager.getFocusUnlockChancesToday(getActivity())));

                    }
                });
            }
        });

        loopPager = mAnchorView.findViewById(R.id.loopPager);
        loopPagerHint = mAnchorView.findViewById(R.id.loopPagerHint);
        initLoopPager();

        switchLockModeBtn = mAnchorView.findViewById(R.id.switch_lock_mode);
        // Runs on the button's message queue after this method returns. setCurStatus runs before
        // the change listener is registered, so restoring the stored mode does not write it back.
        switchLockModeBtn.post(new Runnable() {
            @Override
            public void run() {
                if (PrisonManager.getLockPhoneModeIsFullScreen(getActivity())) {
                    switchLockModeBtn.setCurStatus(SwitchButton.State.OPEN);
                } else {
                    switchLockModeBtn.setCurStatus(SwitchButton.State.CLOSE);
                }

                switchLockModeBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton lockModeButton, boolean isLockPhoneModeIsFullScreen) {
                        // Each toggle is saved at once through PrisonManager.
                        PrisonManager.setLockPhoneModeIsFullScreen(getActivity(), isLockPhoneModeIsFullScreen);
                    }
                });

            }
        });
    }

    /**
     * Shows count as given, without reading PrisonManager; initViewAction must have run first so
     * that mNumFocusUnlock is set.
     */
    public void setmNumFocusUnlock(int count) {
        mNumFocusUnlock.setText("" + count);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing result intent means there is nothing to forward, for example when the started
        // activity finished without setting one.
        if (data == null) {
            return;
        }

        if (requestCode == ServerMsg.SERVICES_BACKGROUND_CHANGED) {
            // The message carries the request code as what and the activity's result extra as obj.
            Message msg = obtainMessage();
            String result = data.getStringExtra("result");
            msg.what = requestCode;
            msg.obj = result;
            setMessageToActivity(msg);
        } else if (requestCode == ServerMsg.SERVICES_LOCK_TEXT_CHANGED) {
            Message msg = obtainMessage();
            String result = data.getStringExtra("result");
            msg.what = requestCode;
            msg.obj = result;
            // The text result also updates the local label, so it is shown here before the
            // activity handles the message.
            mCenterTextView.setText(result);
            setMessageToActivity(msg);
        } else if (requestCode == ServerMsg.SERVICES_BACKGROUND_CROP) {
            // cropImageFile is null until prepareResultUri runs; the crop is reported as
            // SERVICES_BACKGROUND_CHANGED with the file's absolute path, so the activity treats it
            // like a newly chosen background.
            if (cropImageFile != null) {
                Message msg = obtainMessage();
                msg.what = ServerMsg.SERVICES_BACKGROUND_CHANGED;
                msg.obj = cropImageFile.getAbsolutePath();
                setMessageToActivity(msg);
            }
        }
    }


    /**
     * 启动系统裁剪图片
     */
    private void startPhotoZoom(Uri mUri, float widthRatio, float heightRatio, int outputX, int outputY) {
        // Resolves the picked image to a file path, which both URI branches below turn back into a
        // file.
        String path = Utils.getFilePathByUri(getActivity(), mUri);
        Uri mTempUri = Uri.parse(path);


        // Must run before the extras below, so resultUri is already set when it is put as output.
        prepareResultUri();

        Intent intent = new Intent("com.android.camera.action.CROP");

        //Android 7.0兼容
        try {
            // From Android 7.0, sharing a file URI with another app throws
            // FileUriExposedException, so a FileProvider content URI is used with read and write
            // grants for the crop activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mTempUri = FileProvider.getUriForFile(getActivity(), "com.sun.androidprison.fileprovider", new File(path));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                mTempUri = Uri.fromFile(new File(path));
            }
            intent.setDataAndType(mTempUri, "image/*");
        } catch (Exception e) {
            e.printStackTrace();
        }


// crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
// aspectX,aspectY时裁剪框的比例.不传在截图时可以自由压缩显示截图还能拉伸
// outputX，outputY 是剪裁图片的宽高
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        intent.putExtra("aspectX", widthRatio);
        intent.putExtra("aspectY", heightRatio);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", false);

        intent.putExtra("return-data", true);
        intent.putExtra("output", resultUri);
        getActivity().startActivityForResult(intent, ServerMsg.SERVICES_BACKGROUND_CROP);

    }


    /**
     * Points cropImageFile first at the save directory, creating it if missing, then at a new IMG_
     * file named by the yyyyMMdd_HHmmss pattern with a .png suffix inside it, and sets resultUri
     * to that file.
     */
    private void prepareResultUri() {
        cropImageFile = new File(Utils.getFileSavePath());
        if (!cropImageFile.exists()) {
            cropImageFile.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String time = format.format(new Date(System.currentTimeMillis()));
        String mPhotoPath = "IMG_" + time + ".png";

        cropImageFile = new File(cropImageFile, mPhotoPath);
        resultUri = Uri.fromFile(cropImageFile);
    }


    /**
     * The adapter starts with an empty page list, and the hint row gets one dot per page, so the
     * dot count follows list.size(); the first page is selected before the rotator starts.
     */
    private void initLoopPager() {
        Utils.getScreenWidth(getActivity());

        ArrayList<View> list = new ArrayList<>();
        MViewPagerAdapter adapter = new MViewPagerAdapter(list);
        loopPager.setAdapter(adapter);

        //关闭手动滑动
        loopPager.setScrollable(false);
        addTheItemHint(getActivity(), list.size(), loopPager);
        loopPager.setCurrentItem(0);
        setItemFocus(0);
        sendMessageUpdateLoop();
    }


    @Override
    public void onDestroyView() {
        // removeCallbacksAndMessages(null) drops every pending message and callback of this
        // handler, so no UPDATE_LOOP reaches the pager after its view is gone.
        super.onDestroyView();
        // The loop starts again with the next view (initLoopPager).
        updateHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes a snapshot of the current page in arg1 and the pager's child count in arg2 and posts
     * it 5000 ms ahead; a null pager posts nothing, which ends the loop.
     */
    private void sendMessageUpdateLoop() {
        if (loopPager == null) {
            return;
        }
        Message message = updateHandler.obtainMessage();
        message.what = UPDATE_LOOP;
        message.arg1 = loopPager.getCurrentItem();
        message.arg2 = loopPager.getChildCount();
        updateHandler.sendMessageDelayed(message, 5000);
    }

    /**
     * Wraps a drawable resource in a plain ImageView for use as a pager page.
     */
    private View getViewPagerItem(Context context, int resId) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        return imageView;
    }


    /**
     * Adds size dots to loopPagerHint, each a square of the padding_10 dimension with a third of
     * it as left and right margin; with integer division a 31-pixel dot gets 10-pixel margins. The
     * page listener then moves the highlight to each selected page.
     */
    private void addTheItemHint(Context context, int size, ViewPager viewPager) {
        for (int i = 0; i < size; i++) {
            View view = new View(context);
            int dotSize = (int) context.getResources().getDimension(R.dimen.padding_10);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dotSize, dotSize);
            p.setMargins(dotSize / 3, 0, dotSize / 3, 0);
            view.setLayoutParams(p);
            loopPagerHint.addView(view);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setItemFocus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Gives the dot at pos the focused drawable and every other dot the normal one; a pos outside
     * the row leaves all dots normal.
     */
    private void setItemFocus(int pos) {

        for (int i = 0; i < loopPagerHint.getChildCount(); i++) {
            View view = loopPagerHint.getChildAt(i);
            if (i == pos) {
                view.setBackgroundResource(R.drawable.permission_pager_hint_f);
            } else {
                view.setBackgroundResource(R.drawable.permission_pager_hint_n);
            }
        }
    }


    /**
     * Static, so it holds no implicit reference to the fragment; it gets the fragment from ref on
     * each message.
     */
    private static class UIMyHandler extends UIHandler<PrisonFragment> {

        UIMyHandler(PrisonFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If ref no longer yields the fragment, the message is dropped and the loop ends,
            // since nothing reposts it.
            PrisonFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }

            if (msg.what == UPDATE_LOOP) {
                // arg1 and arg2 are the page and the child count at posting time. For arg1 2 and
                // arg2 3 the pager jumps back to page 0 without animation; for arg1 0 it scrolls
                // smoothly to page 1.
                if (msg.arg1 == msg.arg2 - 1) {
                    fragment.loopPager.setCurrentItem(0, false);
                } else {
                    fragment.loopPager.setCurrentItem(msg.arg1 + 1, true);
                }
                // Reposting after each move keeps the rotator going every five seconds.
                fragment.sendMessageUpdateLoop();
            }
        }
    }
}
