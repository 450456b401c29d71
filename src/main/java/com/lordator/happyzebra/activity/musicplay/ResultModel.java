/*
 * A plain Serializable carrier for one finished play: it is filled through the setters and read
 * back through the getters, checks nothing itself, and any field never set reads back as null.
 */
package com.lordator.happyzebra.activity.musicplay;

import java.io.Serializable;

/**
 * What the play screen hands to the result screens. Every value is a string; perfect, good and
 * miss must hold whole numbers, because ResultActivity parses them to compute the score.
 */
public class ResultModel implements Serializable {

	/**
	 * The version Java serialization compares when reading an object back; a stream written under
	 * a different value fails with InvalidClassException instead of loading.
	 */
	private static final long serialVersionUID = 1L;

	private String userName;
	private String musicName;
	private String playMode;
	private String songMode;
	/**
	 * Kept as a String like the counts; nothing here parses it or checks it against them.
	 */
	private String score;
	private String perfect;
	private String good;
	private String miss;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getPlayMode() {
		return playMode;
	}

	public void setPlayMode(String playMode) {
		this.playMode = playMode;
	}

	public String getSongMode() {
		return songMode;
	}

	public void setSongMode(String songMode) {
		this.songMode = songMode;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPerfect() {
		return perfect;
	}

	public void setPerfect(String perfect) {
		this.perfect = perfect;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getMiss() {
		return miss;
	}

	public void setMiss(String miss) {
		this.miss = miss;
	}
}
