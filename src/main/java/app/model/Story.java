/*
 * Holds one story record of eight fields and parcels it for Android. writeToParcel writes id, six
 * Strings including qishi, and reserveInt. CREATOR reads them back in that order into a new object
 * through the setters. No field is checked, and the no-argument constructor leaves Strings null
 * and ints zero.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Story implements Parcelable{
	/**
	 * 序号 
	 */
	private int id;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 标题拼音
	 */
	private String py;
	/**
	 * 描述
	 */
	private String des;
	/**
	 * Carries no doc comment but is handled like the others: parcelled between des and mp3,
	 * printed by toString, and reachable through getQishi and setQishi.
	 */
	private String qishi;
	
	/**
	 * 语音 mp3 路径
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
	
	public static final Creator<Story> CREATOR=new Creator<Story>() {
		
		@Override
		public Story[] newArray(int size) {
			
			return new Story[size];
		}
		
		@Override
		public Story createFromParcel(Parcel source) {
			// Reads id, title, py, des, qishi, mp3, reserveStr, reserveInt, mirroring
			// writeToParcel. If one side were reordered alone, qishi and mp3 would trade values.
			Story story = new Story();
			story.setId(source.readInt());
			story.setTitle(source.readString());
			story.setPy(source.readString());
			story.setDes(source.readString());
			story.setQishi(source.readString());
			story.setMp3(source.readString());
			story.setReserveStr(source.readString());
			story.setReserveInt(source.readInt());
			return story;
		}
	};

	public Story(){
		
	}
	
	
	/**
	 * Assigns each argument as given, in parcel order, without null checks.
	 */
	public Story(int id, String title, String py, String des, String qishi,
			String mp3, String reserveStr, int reserveInt) {
		this.id = id;
		this.title = title;
		this.py = py;
		this.des = des;
		this.qishi = qishi;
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

	public String getQishi() {
		return qishi;
	}

	public void setQishi(String qishi) {
		this.qishi = qishi;
	}

	@Override
	public int describeContents() {
		
		// Zero flags no file descriptors in the flattened form.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel keeps values by position, so this order must stay identical to
		// createFromParcel.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(py);
		dest.writeString(des);
		dest.writeString(qishi);
		dest.writeString(mp3);
		dest.writeString(reserveStr);
		dest.writeInt(reserveInt);
	}

	@Override
	public String toString() {
		
		// Null Strings print as "null", and the reserve fields use underscore labels.
		return "[id: "+id+",title: "+title+",py: "+py+",des: "+des+",qishi: "+qishi+",mp3: "+mp3+",reserve_str: "+reserveStr+",reserve_int: "+reserveInt+"]";
	
	}
	
}
