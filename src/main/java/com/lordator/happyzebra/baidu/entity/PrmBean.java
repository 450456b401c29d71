/*
 * Groups the settings for one score session: identifiers, the PDF and json file locations, score,
 * beat, hand choice, a range of bars, a mode, a collective-grade value and a loop switch. Every
 * value except repeat is a string, so callers must parse any numbers themselves, and no field is
 * checked or defaulted here.
 */
package com.lordator.happyzebra.baidu.entity;

public class PrmBean {
    public String taskid;//乐谱唯一号
    public String pdfPath;//乐谱文件的地址
    public String musicId;
    public String jsonPath;//json文件地址
    /**
     * Kept as text, and no numeric range is enforced here.
     */
    public String score;//分数
    public String beat;//节拍
    public String handflag;//弹协手
    /**
     * startStep and endStep are stored as given, and nothing here checks that the start comes
     * before the end.
     */
    public String startStep;//开始小节
    public String endStep;//结束小节
    public String mode;//模式
    /**
     * Held as a string rather than a boolean, and no allowed values are checked here.
     */
    public String isCollectiveGrade;
    /**
     * A boxed Boolean, so it can be null as well as true or false. Unboxing getRepeat() into a
     * boolean while it is unset throws NullPointerException.
     */
    public Boolean repeat;//回环模式
    public Boolean getRepeat() {
        return repeat;
    }
    public void setRepeat(Boolean repeat) {
        this.repeat = repeat;
    }
    public String getMusicId() {
        return musicId;
    }
    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }
    public String getPdfPath() {
        return pdfPath;
    }
    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getJsonPath() {
        return jsonPath;
    }
    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }
    public String getMode() {
        return mode;
    }
    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getBeat() {
        return beat;
    }

    public void setBeat(String beat) {
        this.beat = beat;
    }

    public String getHandflag() {
        return handflag;
    }

    public void setHandflag(String handflag) {
        this.handflag = handflag;
    }

    public String getStartStep() {
        return startStep;
    }

    public void setStartStep(String startStep) {
        this.startStep = startStep;
    }

    public String getEndStep() {
        return endStep;
    }

    public void setEndStep(String endStep) {
        this.endStep = endStep;
    }

    public String getIsCollectiveGrade() {
        return isCollectiveGrade;
    }

    public void setIsCollectiveGrade(String isCollectiveGrade) {
        this.isCollectiveGrade = isCollectiveGrade;
    }
}
