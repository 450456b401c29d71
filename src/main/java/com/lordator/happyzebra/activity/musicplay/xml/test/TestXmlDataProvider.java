/*
 * An IXmlDataProvider that returns fixed values and ignores its inputs: init, updateVelocity,
 * setStaff and setStartAndEnd do nothing. It describes ten 500 by 900 pages with no note events
 * and one skip rectangle on page 1. Offsets, beats and the ready bean come back null, and tempo,
 * beat and timing values come back 0.
 */
package com.lordator.happyzebra.activity.musicplay.xml.test;

import android.app.Activity;
import android.graphics.RectF;

import com.lordator.happyzebra.activity.musicplay.xml.IXmlDataProvider;
import com.lordator.happyzebra.activity.musicplay.xml.PageSkipRect;
import com.lordator.happyzebra.activity.musicplay.xml.ReadyBean;
import com.lordator.happyzebra.activity.musicplay.xml.event.BeatEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.NoteEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.OffsetEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TestXmlDataProvider implements IXmlDataProvider {
    @Override
    public void init(Activity activity, JSONObject xmlObject) {

    }

    @Override
    public int getPageWidth() {
        return 500;
    }

    @Override
    public int getPageHeight() {
        return 900;
    }

    @Override
    public int getPageCount() {
        return 10;
    }

    @Override
    public List<NoteEvent> getNoteEvents() {
        // This is an empty list rather than null, so a loop over the note events runs zero times.
        return new ArrayList<>();
    }

    @Override
    public List<PageSkipRect> getSkipRect() {
        // Builds a single PageSkipRect for page 1 holding one 100 by 100 square. RectF takes left,
        // top, right and bottom, so it spans (100,100) to (200,200).
        List<PageSkipRect> list = new ArrayList<>();
        PageSkipRect page = new PageSkipRect();
        page.page = 1;
        page.rectList = new ArrayList<>();
        page.rectList.add(new RectF(100, 100, 200, 200));
        list.add(page);
        return list;
    }

    @Override
    public void updateVelocity(int tempo) {

    }

    @Override
    public void setStaff(String staff) {

    }

    @Override
    public void setStartAndEnd(int start, int end) {

    }

    @Override
    public List<OffsetEvent> getOffsetEvents() {
        // This returns null, whereas getNoteEvents returns an empty list.
        return null;
    }

    @Override
    public int getTempo() {
        return 0;
    }

    @Override
    public int getBeats() {
        return 0;
    }

    @Override
    public int getBeatType() {
        return 0;
    }

    @Override
    public int getNoteCount() {
        return 0;
    }

    @Override
    public ReadyBean getReadyBean() {
        return null;
    }

    @Override
    public List<BeatEvent> getBeatEvents() {
        return null;
    }

    @Override
    public float getBeatSpeedChange() {
        return 0;
    }

    /**
     * Every line maps to play time 0.
     */
    @Override
    public long getPlayNoteTime(int line) {
        return 0;
    }
}
