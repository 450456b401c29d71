/*
 * Interface for a score provider. It takes a staff choice, a start/end pair, and an Activity with
 * a JSON audio object through init. It returns tempo data, scroll offsets, per-page track rects,
 * note and beat play lists, counts and countdown data.
 */
package com.lordator.happyzebra.xml;

import android.app.Activity;

import com.lordator.happyzebra.xml.musicbean.CountdownBean;
import com.lordator.happyzebra.xml.musicbean.MusicData;
import com.lordator.happyzebra.xml.musicbean.OffsetData;
import com.lordator.happyzebra.xml.musicbean.PageRect;
import com.lordator.happyzebra.xml.musicbean.PlayBeatNoteData;
import com.lordator.happyzebra.xml.musicbean.PlayNoteData;

import java.util.List;

import org.json.JSONObject;

public interface MusicXml{
    /**
     * Staff values are the strings in Constant.staff: "0" for all, "1" for the right hand and "2"
     * for the left hand.
     */
    void setStaff(String staff);//设置曲谱播放声部
    void setStartAndEnd(int start, int end);
    void init(Activity activity,JSONObject audioVo);//初始化曲谱数据配置
    void setBeatTime();//设置节拍器实际产生时间
    MusicData getMusicData();//获取乐谱数据
    List<OffsetData> getOffset();//获取乐谱滚动数据
    List<PageRect> getTrack();//获取音轨数据
    List<PlayNoteData> getPlayNote();//获取播放音符数据
    int getNotes();//获取音符总数
    List<PlayBeatNoteData> getBeatData();
    int getPageCount();
    CountdownBean getCountdownBean();
    float getBeatSpeedChange();
    long getBeatTime();
}
