/*
 * Plain data holder for one score, with a getter and a setter per field and no logic. Which fields
 * are filled depends on where the score came from; an unset field keeps its Java default of 0,
 * false or null.
 */
package com.lordalin.parkour.model;

/**
 * One score: a local row (id, savedOnline) or an online entry (position, date, androidId). level
 * holds a Level name.
 */
public class PlayerScore {

	/**
	 * The local table's row id; ScoresOnlineThread passes it back to mark that row sent.
	 */
	private long id;
	private String name;
	/**
	 * A long here, although ScoresOnlineThread's constructor takes the score as an int.
	 */
	private long score;
	private String level;
	/**
	 * ScoresOnlineThread records the same fact in the table through updateOnlineStatus rather than
	 * through this field.
	 */
	private boolean savedOnline;
	private long position;
	private String date;
	private String androidId;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public long getScore() { return score; }
	public void setScore(long score) { this.score = score; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public boolean isSavedOnline() { return savedOnline; }
	public void setSavedOnline(boolean savedOnline) { this.savedOnline = savedOnline; }
	public long getPosition() { return position; }
	public void setPosition(long position) { this.position = position; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getAndroidId() { return androidId; }
	public void setAndroidId(String androidId) { this.androidId = androidId; }
}
