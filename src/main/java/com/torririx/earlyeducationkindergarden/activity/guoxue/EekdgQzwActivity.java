/*
 * Configures the shared classic-text reader for the Qianziwen text by overriding its hooks: title
 * strings, a row of 10 characters in 30 dp cells, character and pinyin text sizes of 22 and 10, no
 * spacer, two free lessons, "qzw" as both book prefix and audio folder, and a true showQidi flag.
 * prepareData makes sure the bundled database has been copied out of assets, and loadEntries turns
 * each Story row from QianziwenDao into a LessonEntry.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import com.torririx.earlyeducationkindergarden.R;

import java.util.ArrayList;
import java.util.List;

import app.data.QianziwenDao;

import app.model.Story;

import util.AssetCopier;
import util.PrefsUtil;

/**
 * 千字文朗读页面，继承自 ClassicTextReaderActivity
 */
public class EekdgQzwActivity extends ClassicTextReaderActivity {

    @Override
    protected int getTitleResId() {
        return R.string.qianziwen;
    }

    @Override
    protected int getDescTitleResId() {
        return R.string.des;
    }

    @Override
    protected int getCharsPerRow() {
        return 10;
    }

    @Override
    protected int getCellWidthDp() {
        return 30;
    }

    @Override
    protected int getCharTextSize() {
        return 22;
    }

    @Override
    protected int getPinyinTextSize() {
        return 10;
    }

    @Override
    protected boolean needsSpacer() {
        return false;
    }

    @Override
    protected int getFreeLessonCount() {
        return 2;
    }

    @Override
    protected String getBookPrefix() {
        return "qzw";
    }

    @Override
    protected String getAudioFolder() {
        return "qzw";
    }

    @Override
    protected boolean showQidi() {
        return true;
    }

    /**
     * Copies the asset "early_edu.ekg" to "sanzijing.db" only while the "SANZIJING_DB" flag is
     * unset; the flag is written only after a successful copy, so a failed copy is tried again the
     * next time this runs.
     */
    @Override
    protected void prepareData() {
        if (!PrefsUtil.getBoolean(this, "SANZIJING_DB")) {
            boolean copied = AssetCopier.copyDatabase(this, "early_edu.ekg", "sanzijing.db");
            if (copied) {
                PrefsUtil.putBoolean(this, "SANZIJING_DB", true);
            }
        }
    }

    /**
     * One entry per Story in the order the DAO returns them, passing the story's title, py, des,
     * qishi and mp3 values in the constructor's order; an empty table yields an empty list.
     */
    @Override
    protected List<LessonEntry> loadEntries() {
        List<LessonEntry> entries = new ArrayList<>();
        List<Story> all = QianziwenDao.getInstance(this).getAll();
        for (Story story : all) {
            entries.add(new LessonEntry(
                    story.getTitle(),
                    story.getPy(),
                    story.getDes(),
                    story.getQishi(),
                    story.getMp3()
            ));
        }
        return entries;
    }
}
