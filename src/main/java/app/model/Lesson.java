/*
 * Holds one lesson record and parcels it for Android. writeToParcel writes id, then five Strings,
 * then reserveInt. CREATOR reads them back in that order into a new object through the setters. No
 * field is checked, and the no-argument constructor leaves Strings null and ints zero.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Lesson implements Parcelable{
	/**
	 * 序号 
	 */
	private int id;
	/**
	 * 课程名 汉语拼音 a o e 
	 */
	private String title;
	/**
	 * 课程名汉语拼音 ā ō ē 
	 */
	private String py;
	/**
	 * 课程描述
	 */
	private String des;
	/**
	 * 课程语音 mp3 路径
	 */
	private String mp3;
	/**
	 * 预留字段
	 */
	private String reserveStr;
	/**
	 * 预留字段
	 */
	private int reserveInt;
	
	public static final Creator<Lesson> CREATOR=new Creator<Lesson>() {
		
		@Override
		public Lesson[] newArray(int size) {
			
			return new Lesson[size];
		}
		
		@Override
		public Lesson createFromParcel(Parcel source) {
			// The read order id, title, py, des, mp3, reserveStr, reserveInt mirrors
			// writeToParcel. Reordering only one side would, for example, put the title value into
			// py and every later String one place off.
			Lesson lesson=new Lesson();
			lesson.setId(source.readInt());
			lesson.setTitle(source.readString());
			lesson.setPy(source.readString());
			lesson.setDes(source.readString());
			lesson.setMp3(source.readString());
			lesson.setReserveStr(source.readString());
			lesson.setReserveInt(source.readInt());
			return lesson;
		}
	};

	public Lesson(){
		
	}
	
	
	/**
	 * Assigns the arguments as given, with no null checks.
	 */
	public Lesson(int id, String title, String py, String des, String mp3,
			String reserveStr, int reserveInt) {

		this.id = id;
		this.title = title;
		this.py = py;
		this.des = des;
		this.mp3 = mp3;
		this.reserveStr = reserveStr;
		this.reserveInt = reserveInt;
	}
	
	public String getDes() {
		return des;
	}
	
	public String getMp3() {
		return mp3;
	}
	
	public String getPy() {
		return py;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setDes(String des) {
		this.des = des;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public void setReserveInt(int reserveInt) {
		this.reserveInt = reserveInt;
	}

	public void setReserveStr(String reserveStr) {
		this.reserveStr = reserveStr;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		
		// Zero flags no file descriptors, since only ints and Strings are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be written here and read in createFromParcel at the same position,
		// because a Parcel keeps no field names.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(py);
		dest.writeString(des);
		dest.writeString(mp3);
		dest.writeString(reserveStr);
		dest.writeInt(reserveInt);
	}

	@Override
	public String toString() {
		
		// Null fields print as "null", and the reserve fields use underscore labels.
		return "[id: "+id+",title: "+title+",py: "+py+",des: "+des+",mp3: "+mp3+",reserve_str: "+reserveStr+",reserve_int: "+reserveInt+"]";
	
	}
	
}
