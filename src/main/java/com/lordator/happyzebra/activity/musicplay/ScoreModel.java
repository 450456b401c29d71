package com.lordator.happyzebra.activity.musicplay;

import java.io.Serializable;

public class ScoreModel extends ResultModel implements Serializable {
	public ScoreModel() {

	}

	/**
	 * Copies user name, music name, play mode, song mode, score and the perfect, good and miss
	 * counts. musicScore, musicTime and spendTime start as null.
	 */
	public ScoreModel(ResultModel result) {
		setUserName(result.getUserName());
		setMusicName(result.getMusicName());
		setPlayMode(result.getPlayMode());
		setSongMode(result.getSongMode());
		setScore(result.getScore());
		setPerfect(result.getPerfect());
		setGood(result.getGood());
		setMiss(result.getMiss());
	}

	/**
	 * A fixed UID keeps previously serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = -5832435043690418965L;

	private String musicScore;
	private String musicTime;
	private String spendTime;

	public String getMusicScore() {
		return musicScore;
	}

	public void setMusicScore(String musicScore) {
		this.musicScore = musicScore;
	}

	public String getMusicTime() {
		return musicTime;
	}

	public void setMusicTime(String musicTime) {
		this.musicTime = musicTime;
	}

	public String getSpendTime() {
		return spendTime;
	}

	public void setSpendTime(String spendTime) {
		this.spendTime = spendTime;
	}

}
