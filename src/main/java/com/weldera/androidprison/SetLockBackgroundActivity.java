/*
 * Lets the user pick the background picture for one of two screens, chosen by an intent extra,
 * from six built-in images or from a horizontal list of pictures the user has added from the
 * gallery. Every choice is written through the local background manager, which keeps one stored
 * path per selectPicType. After each choice the adapter is told to rebind all items, and
 * updateCurrentSelectLocalPic re-reads the stored path so the six built-in tiles can mark the
 * current one. The pick button opens the system gallery with request code 1100, and
 * onActivityResult saves the returned picture and reloads the list.
 */
package com.weldera.androidprison;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;
import com.weldera.androidprison.adapter.LocalPicAdapter;
import com.weldera.androidprison.common.BaseActivity;
import com.weldera.androidprison.prison.LocalPicModel;
import com.weldera.androidprison.prison.PrisonLocalBackgroundManager;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.PicLocalItem;

import java.util.List;

public class SetLockBackgroundActivity extends BaseActivity {

    /**
     * Intent extra key for selectPicType. A value of 0 shows the lock-screen title and any other
     * value shows the other title; a missing extra reads as 0.
     */
    public static final String SELECT_PIC_TYPE = "select.pic.type";

    private PrisonLocalBackgroundManager prisonLocalBackgroundManager;

    private RecyclerView localPicBackgroundList;

    private TextView localPicBackgroundTitle;

    private LocalPicAdapter adapter;

    /**
     * Holds the stored background path read in onCreate, and is later overwritten with the path of
     * the last picture picked from the gallery.
     */
    private String filePath;

    private PicLocalItem picLocalItemOne;

    private PicLocalItem picLocalItemTwo;

    private PicLocalItem picLocalItemThree;

    private PicLocalItem picLocalItemFour;

    private PicLocalItem picLocalItemFive;

    private PicLocalItem picLocalItemSix;

    /**
     * Path of the last long-pressed list item, which is also handed to the adapter to show its
     * delete state.
     */
    private String currentDeletePath;

    /**
     * Main-thread handler that clears the delete state after a long press; every long press
     * cancels the earlier timeout first.
     */
    private final Handler deleteHandler = new Handler(Looper.getMainLooper());

    private int selectPicType = 0;//0 锁屏， 1 专注 默认0

    private PrisonManager prisonManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lays the content out behind a transparent status bar and sets the navigation bar to the
        // common background colour.
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // ORs the light-status-bar flag into the flags set two lines above instead of replacing
        // them, which would drop the fullscreen layout.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getResources().getColor(R.color.common_background_color));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock_background);
        prisonManager = PrisonManager.getManager(this);
        Intent param = getIntent();
        // With no intent, selectPicType stays 0 and the title keeps its layout text.
        if (param != null) {
            selectPicType = param.getIntExtra(SELECT_PIC_TYPE, 0);
            if (selectPicType == 0) {
                ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.set_lock_pic_background));
            } else {
                ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.set_pomorodo_lock_pic_background));
            }
        }

        findViewById(R.id.back_btn).setOnClickListener(v -> finish());


        // Pads the root by the status bar height so the views start below the transparent bar.
        findViewById(R.id.root).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);

        localPicBackgroundTitle = (TextView) findViewById(R.id.local_pic_background);
        localPicBackgroundList = (RecyclerView) findViewById(R.id.local_pic_background_list);
        prisonLocalBackgroundManager = PrisonManager.getManager(this).getPrisonLocalBackgroundManager();
        List<LocalPicModel> list = prisonLocalBackgroundManager.getAllLocalPicList();
        // Hides the list and its heading when no pictures have been added yet; onActivityResult
        // shows them again after an add.
        if (list.size() > 0) {
            localPicBackgroundList.setVisibility(View.VISIBLE);
            localPicBackgroundTitle.setVisibility(View.VISIBLE);
        } else {
            localPicBackgroundList.setVisibility(View.GONE);
            localPicBackgroundTitle.setVisibility(View.GONE);
        }

        // The adapter receives selectPicType as well as the list, so it can tell which type's
        // selection its items belong to.
        adapter = new LocalPicAdapter(this, list, selectPicType);
        adapter.setClickListener(new LocalPicAdapter.ClickListener() {
            @Override
            public void onClick(LocalPicModel model, int position) {
                // Stores the item's path as the background for the current type, then rebinds the
                // list and refreshes the tiles with true so the change is recorded.
                prisonLocalBackgroundManager.setmPrisonBackgroundPath(SetLockBackgroundActivity.this, model.getPath(), selectPicType);
                adapter.notifyDataSetChanged();
                updateCurrentSelectLocalPic(true);
            }

            @Override
            public void delete(LocalPicModel model, int position) {
                // Removes the picture from storage first, then drops it from the adapter at that
                // position and animates the removal.
                prisonLocalBackgroundManager.deleteLocalPicByPath(model.getPath());
                adapter.removeData(position);
                adapter.notifyItemRemoved(position);
            }

            @Override
            public void longClick(LocalPicModel model, int position) {
                currentDeletePath = model.getPath();
                adapter.setCurrentDeletePath(currentDeletePath);
                // Cancels any pending timeout so each long press gets a full three seconds. For
                // example, a press on A at 0 s and on B at 2 s clears B's state at 5 s, not at 3
                // s.
                deleteHandler.removeCallbacksAndMessages(null);
                deleteHandler.postDelayed(() -> adapter.setCurrentDeletePath(null), 3000);
            }
        });
        // A horizontal, non-reversed row of thumbnails.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        localPicBackgroundList.setLayoutManager(linearLayoutManager);
        localPicBackgroundList.setItemAnimator(new DefaultItemAnimator());
        localPicBackgroundList.setAdapter(adapter);
        findViewById(R.id.select_pic_btn).setOnClickListener(v -> {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 1100 is the value onActivityResult checks for.
            startActivityForResult(pickIntent, 1100);
        });

        filePath = PrisonManager.getManager(this).getPrisonLocalBackgroundManager().getmPrisonBackgroundPath(selectPicType);
        // Each built-in tile stores a fixed key string ending in its number, 1 to 6, instead of a
        // file path. updateCurrentSelectLocalPic compares against the same strings, so the two
        // places must stay in step.
        picLocalItemOne = findViewById(R.id.default_background_one);
        picLocalItemOne.setImageRes(R.mipmap.lock_background);
        picLocalItemOne.setOnClickListener(v -> {
            prisonLocalBackgroundManager.setmPrisonBackgroundPath(SetLockBackgroundActivity.this, "\u9ed8\u8ba4 1", selectPicType);
            adapter.notifyDataSetChanged();
            updateCurrentSelectLocalPic(true);
        });
        picLocalItemTwo = findViewById(R.id.default_background_two);
        picLocalItemTwo.setImageRes(R.mipmap.lock_background_two);
        picLocalItemTwo.setOnClickListener(v -> {
            prisonLocalBackgroundManager.setmPrisonBackgroundPath(SetLockBackgroundActivity.this, "\u9ed8\u8ba4 2", selectPicType);
            adapter.notifyDataSetChanged();
            updateCurrentSelectLocalPic(true);
        });
        picLocalItemThree = findViewById(R.id.default_background_three);
        picLocalItemThree.setImageRes(R.mipmap.lock_background_three);
        picLocalItemThree.setOnClickListener(v -> {
            prisonLocalBackgroundManager.setmPrisonBackgroundPath(SetLockBackgroundActivity.this, "\u9ed8\u8ba4 3", selectPicType);
            adapter.notifyDataSetChanged();
            updateCurrentSelectLocalPic(true);
        });
        picLocalItemFour = findViewById(R.id.default_background_four);
        // The fourth tile uses the pomorodo default image, while the others use the lock
        // backgrounds.
        picLocalItemFour.setImageRes(R.mipmap.pomorodo_default_background);
        picLocalItemFour.setOnClickListener(v -> {
            prisonLocalBackgroundManager.setmPrisonBackgroundPath(SetLockBackgroundActivity.this, "\u9ed8\u8ba4 4", selectPicType);
            adapter.notifyDataSetChanged();
            updateCurrentSelectLocalPic(true);
        });
        picLocalItemFive = findViewById(R.id.default_background_five);
        picLocalItemFive.setImageRes(R.mipmap.lock_background_four);
        picLocalItemFive.setOnClickListener(v -> {
            prisonLocalBackgroundManager.setmPrisonBackgroundPath(SetLockBackgroundActivity.this, "\u9ed8\u8ba4 5", selectPicType);
            adapter.notifyDataSetChanged();
            updateCurrentSelectLocalPic(true);
        });
        picLocalItemSix = findViewById(R.id.default_background_six);
        picLocalItemSix.setImageRes(R.mipmap.lock_background_five);
        picLocalItemSix.setOnClickListener(v -> {
            prisonLocalBackgroundManager.setmPrisonBackgroundPath(SetLockBackgroundActivity.this, "\u9ed8\u8ba4 6", selectPicType);
            adapter.notifyDataSetChanged();
            updateCurrentSelectLocalPic(true);
        });
        // Marks the current selection on first display; false keeps this from counting as a
        // change.
        updateCurrentSelectLocalPic(false);
    }

    /**
     * Refreshes the selected state of the six built-in tiles from the stored path for the current
     * type, and with true also flags the background as changed on PrisonManager.
     */
    private void updateCurrentSelectLocalPic(boolean notifyChanged) {
        if (notifyChanged) {
            prisonManager.setBackgroundChanged(true);
        }
        // Each tile receives its own key and this stored value, so at most one built-in tile
        // matches. When a gallery picture is the selection, none of them match.
        String pic = prisonLocalBackgroundManager.getmPrisonBackgroundPath(selectPicType);
        picLocalItemOne.setUpdateStateDefault("\u9ed8\u8ba4 1", pic);
        picLocalItemTwo.setUpdateStateDefault("\u9ed8\u8ba4 2", pic);
        picLocalItemThree.setUpdateStateDefault("\u9ed8\u8ba4 3", pic);
        picLocalItemFour.setUpdateStateDefault("\u9ed8\u8ba4 4", pic);
        picLocalItemFive.setUpdateStateDefault("\u9ed8\u8ba4 5", pic);
        picLocalItemSix.setUpdateStateDefault("\u9ed8\u8ba4 6", pic);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored.
        if (data == null) {
            return;
        }
        if (requestCode == 1100) {
            // Turns the gallery URI into a file path, stores it, shows the list and its heading,
            // and replaces the adapter data with the full list read again from the manager.
            filePath = Utils.getFilePathByUri(this, data.getData());
            prisonLocalBackgroundManager.addLocalPicByPath(filePath);
            Toast.makeText(this, getText(R.string.add_success), Toast.LENGTH_SHORT).show();
            localPicBackgroundList.setVisibility(View.VISIBLE);
            localPicBackgroundTitle.setVisibility(View.VISIBLE);
            adapter.updateData(prisonLocalBackgroundManager.getAllLocalPicList());
        }
    }

    /**
     * Back only finishes; the result code is left unset.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
