/*
 * Configures the shared classic-text reader for this book. The overrides supply the title and
 * description-title strings, the "bjx" prefix and audio folder, four free lessons and four
 * characters per row, and turn off the qidi section and the spacer. prepareData copies the bundled
 * database from assets and sets the preference flag only when the copy succeeds, so a failed copy
 * is tried again on the next run. loadEntries then reads every Lesson from BaijiaxingDao and turns
 * each one into a LessonEntry.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import com.torririx.earlyeducationkindergarden.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Lesson;
import app.data.BaijiaxingDao;
import util.AssetCopier;
import util.PrefsUtil;

public class EekdgBjxActivity extends ClassicTextReaderActivity {

    @Override
    protected int getTitleResId() {
        return R.string.baijiaxing;
    }

    @Override
    protected String getBookPrefix() {
        return "bjx";
    }

    @Override
    protected String getAudioFolder() {
        return "bjx";
    }

    @Override
    protected int getFreeLessonCount() {
        return 4;
    }

    @Override
    protected int getDescTitleResId() {
        return R.string.you_lai;
    }

    @Override
    protected int getCharsPerRow() {
        return 4;
    }

    @Override
    protected boolean showQidi() {
        return false;
    }

    @Override
    protected boolean needsSpacer() {
        return false;
    }

    @Override
    protected void prepareData() {
        if (!PrefsUtil.getBoolean(this, "SANZIJING_DB")) {
            boolean success = AssetCopier.copyDatabase(this, "early_edu.ekg", "sanzijing.db");
            if (success) {
                PrefsUtil.putBoolean(this, "SANZIJING_DB", true);
            }
        }
    }

    @Override
    protected List<LessonEntry> loadEntries() {
        List<LessonEntry> entries = new ArrayList<>();
        BaijiaxingDao dao = BaijiaxingDao.getInstance(this);
        List<Lesson> allData = dao.getAll();
        for (Lesson lesson : allData) {
            String des = "";
            if (lesson.getDes() != null) {
                // The first "||" is dropped and every later one becomes a line break, so "||A||B"
                // becomes "A\nB". A null description stays an empty string.
                des = lesson.getDes().replaceFirst("\\|\\|", "").replace("||", "\n");
            }
            entries.add(new LessonEntry(lesson.getTitle(), lesson.getPy(), des, "", lesson.getMp3()));
        }
        return entries;
    }
}
