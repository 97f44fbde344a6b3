/*
 * Configures ClassicTextReaderActivity for the book whose prefix and audio folder are both "dzg":
 * it reports a free lesson count of 2 and turns showQidi off. prepareData copies sanzijing.db
 * under the same SANZIJING_DB flag the character list uses. loadEntries maps every DiziguiDao
 * lesson to a LessonEntry.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import com.torririx.earlyeducationkindergarden.R;

import app.data.DiziguiDao;

import app.model.Lesson;

import java.util.ArrayList;
import java.util.List;

import util.AssetCopier;
import util.PrefsUtil;

public class EekdgDzgActivity extends ClassicTextReaderActivity {
    @Override
    protected int getFreeLessonCount() {
        return 2;
    }

    @Override
    protected int getTitleResId() {
        return R.string.dizigui;
    }

    @Override
    protected int getDescTitleResId() {
        return R.string.des;
    }

    @Override
    protected String getBookPrefix() {
        return "dzg";
    }

    @Override
    protected String getAudioFolder() {
        return "dzg";
    }

    @Override
    protected boolean showQidi() {
        return false;
    }

    @Override
    protected void prepareData() {
        if (!PrefsUtil.getBoolean(this, "SANZIJING_DB")) {
            if (AssetCopier.copyDatabase(this, "early_edu.ekg", "sanzijing.db")) {
                PrefsUtil.putBoolean(this, "SANZIJING_DB", true);
            }
        }
    }

    @Override
    protected List<LessonEntry> loadEntries() {
        List<LessonEntry> list = new ArrayList<>();
        for (Lesson lesson : DiziguiDao.getInstance(this).getAll()) {
            // Entries keep DiziguiDao's order, and the fourth LessonEntry argument is always an
            // empty string.
            list.add(new LessonEntry(lesson.getTitle(), lesson.getPy(), lesson.getDes(), "", lesson.getMp3()));
        }
        return list;
    }
}
