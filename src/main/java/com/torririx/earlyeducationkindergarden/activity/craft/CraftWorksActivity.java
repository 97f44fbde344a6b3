/*
 * Lists the PNG drawings in the app's external Pictures/craft folder as a grid, newest first, and
 * lets the user open one in a dialog to share or delete it. reloadWorks refills the works list,
 * which WorksAdapter reads directly, then switches between the grid and the empty message. It runs
 * once at creation and again after each successful delete. Tapping a cell calls showPreview, whose
 * buttons lead to shareFile, which hands the file to other apps through a FileProvider content
 * URI, or to deleteWork.
 */
package com.torririx.earlyeducationkindergarden.activity.craft;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;

import listener.ClickCallback;
import util.AssetLoader;
import util.ClickGuard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CraftWorksActivity extends AppCompatActivity implements View.OnClickListener {

    private SoundPool soundPool;
    private Map<String, Integer> sounds;

    private ImageView backButton;
    private GridView worksGrid;
    private TextView emptyView;

    /**
     * Backing list for WorksAdapter; it changes only in reloadWorks, which notifies the adapter
     * afterward.
     */
    private final List<File> works = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, CraftWorksActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_craft_works);
        loadResources();
        // initViews installs the adapter before reloadWorks casts and notifies it, so these two
        // calls cannot be swapped.
        initViews();
        reloadWorks();
    }

    private void loadResources() {
        EarlyEducationApp app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        sounds = app.getSoundMap();
    }

    private void initViews() {
        RelativeLayout root = findViewById(R.id.rl_root);
        root.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));

        backButton = findViewById(R.id.iv_back);
        worksGrid = findViewById(R.id.gv_works);
        emptyView = findViewById(R.id.tv_empty);

        backButton.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
        backButton.setOnClickListener(this);

        worksGrid.setAdapter(new WorksAdapter());
    }

    private void playClickSound() {
        if (sounds != null && sounds.containsKey("CLICK_RAW") && sounds.get("CLICK_RAW") != 0) {
            soundPool.play(sounds.get("CLICK_RAW"), 1f, 1f, 0, 0, 1f);
        }
    }

    private void reloadWorks() {
        works.clear();
        File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "craft");
        // listFiles returns null when the folder is missing or unreadable, as before the first
        // save, and in that case the list stays empty.
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".png"));
        if (files != null) {
            // Newest works first
            Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
            // With f1 modified at 100 and f2 at 200, the comparator yields Long.compare(200, 100)
            // = 1, which puts f2 first.
            works.addAll(Arrays.asList(files));
        }

        ((WorksAdapter) worksGrid.getAdapter()).notifyDataSetChanged();
        // Only one of the empty message and the grid is visible, chosen by whether any file was
        // found.
        emptyView.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
        worksGrid.setVisibility(works.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showPreview(final File file) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_craft_work_preview);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            // The dialog width is 90% of the screen width, for example 972 px on a 1080 px screen,
            // and the height wraps the content.
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        ImageView preview = dialog.findViewById(R.id.iv_preview_work);
        TextView title = dialog.findViewById(R.id.tv_preview_title);
        Button shareButton = dialog.findViewById(R.id.btn_share_work);
        Button deleteButton = dialog.findViewById(R.id.btn_delete_work);

        // The full-size file is decoded for the preview. If the file cannot be decoded,
        // BitmapFactory returns null and the image view is left blank.
        preview.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        title.setText(file.getName());

        shareButton.setOnClickListener(v -> {
            playClickSound();
            shareFile(file);
        });
        deleteButton.setOnClickListener(v -> {
            playClickSound();
            // The dialog closes only when the delete succeeded; on failure it stays open behind
            // the failure toast.
            if (deleteWork(file)) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void shareFile(File file) {
        try {
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // this folder. Otherwise getUriForFile throws and the catch shows the share-failure
            // toast.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the app picked from the chooser read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.craft_action_share)));
        } catch (Exception e) {
            Toast.makeText(this, R.string.craft_share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean deleteWork(File file) {
        // A file that is already gone fails the exists check and is reported as a failed delete.
        // On success, the grid is rebuilt from disk.
        if (file.exists() && file.delete()) {
            Toast.makeText(this, R.string.craft_delete_success, Toast.LENGTH_SHORT).show();
            reloadWorks();
            return true;
        }
        Toast.makeText(this, R.string.craft_delete_failed, Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onClick(View v) {
        playClickSound();
        // Only the back button uses this listener; grid cells get their own listeners in getView.
        if (v.getId() == R.id.iv_back) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        }
    }

    private class WorksAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return works.size();
        }

        @Override
        public Object getItem(int position) {
            return works.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id does not stay with a file across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkViewHolder holder;
            // A recycled row keeps its WorkViewHolder in the view tag, so the child views are
            // looked up once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(CraftWorksActivity.this)
                        .inflate(R.layout.item_craft_work, parent, false);
                holder = new WorkViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WorkViewHolder) convertView.getTag();
            }

            File file = works.get(position);
            holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            holder.title.setText(file.getName());
            // The listener is reset on every bind because a recycled row may now show a different
            // file.
            convertView.setOnClickListener(v -> showPreview(file));
            return convertView;
        }
    }

    private static class WorkViewHolder {
        final ImageView thumbnail;
        final TextView title;

        WorkViewHolder(View view) {
            thumbnail = view.findViewById(R.id.iv_work);
            title = view.findViewById(R.id.tv_work_name);
        }
    }
}
