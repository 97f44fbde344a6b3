/*
 * Holds one character record of ten fields and lets Android pass it between components as a
 * Parcel. writeToParcel flattens the fields in a fixed order of int and String values.
 * CREATOR.createFromParcel builds a new object and reads the values back in that same order
 * through the setters. No field is checked: Strings may be null and ints take any value, and the
 * no-argument constructor leaves Strings null and ints zero.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CharacterItem implements Parcelable{
	/**
	 * id
	 */
	private int id;
	/**
	 * 汉字
	 */
	private String character;
	/**
	 * 拼音
	 */
	private String py;
	/**
	 * 组词
	 */
	private String zuci;
	/**
	 * 部首
	 */
	private String bushou;
	/**
	 * 语音　mp3_path
	 */
	private String mp3;
	/**
	 * 笔画
	 */
	private int bihua;
	/**
	 * 是否有动画
	 */
	private int donghua;
	/**
	 * 预留字段
	 */
	private String reserveStr;
	/**
	 * 预留字段
	 */
	private int reserveInt;
	
	/**
	 * Android finds this public static field by the exact name CREATOR when it unmarshals the
	 * class, so it pairs with writeToParcel.
	 */
	public static final Creator<CharacterItem> CREATOR =new Creator<CharacterItem>() {
		
		@Override
		public CharacterItem[] newArray(int size) {
			
			return new CharacterItem[size];
		}
		
		@Override
		public CharacterItem createFromParcel(Parcel source) {
			// Reads must match writeToParcel one for one: id, five Strings, bihua, donghua,
			// reserveStr, reserveInt. Swapping two reads would shift later values into the wrong
			// fields or read an int where a String was written.
			CharacterItem characterItem=new CharacterItem();
			characterItem.setId(source.readInt());
			characterItem.setCharacter(source.readString());
			characterItem.setPy(source.readString());
			characterItem.setZuci(source.readString());
			characterItem.setBushou(source.readString());
			characterItem.setMp3(source.readString());
			characterItem.setBihua(source.readInt());
			characterItem.setDonghua(source.readInt());
			characterItem.setReserveStr(source.readString());
			characterItem.setReserveInt(source.readInt());
			return characterItem;
		}
	};
	
	public CharacterItem(){
		
	}
	
	
	
	/**
	 * Stores each argument as given, in the same order the parcel uses, with no null or range
	 * checks.
	 */
	public CharacterItem(int id, String character, String py, String zuci,
			String bushou, String mp3, int bihua, int donghua,
			String reserveStr, int reserveInt) {
		this.id = id;
		this.character = character;
		this.py = py;
		this.zuci = zuci;
		this.bushou = bushou;
		this.mp3 = mp3;
		this.bihua = bihua;
		this.donghua = donghua;
		this.reserveStr = reserveStr;
		this.reserveInt = reserveInt;
	}



	public int getBihua() {
		return bihua;
	}

	public String getBushou() {
		return bushou;
	}

	public int getDonghua() {
		return donghua;
	}

	public String getMp3() {
		return mp3;
	}

	public String getPy() {
		return py;
	}

	
	public String getZuci() {
		return zuci;
	}

	
	public void setBihua(int bihua) {
		this.bihua = bihua;
	}

	
	public void setBushou(String bushou) {
		this.bushou = bushou;
	}

	
	public void setCharacter(String character) {
		this.character = character;
	}

	
	public void setDonghua(int donghua) {
		this.donghua = donghua;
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

	
	public void setZuci(String zuci) {
		this.zuci = zuci;
	}

	@Override
	public int describeContents() {
		
		// Zero means no file descriptors are flattened, which matches writeToParcel writing only
		// ints and Strings.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel keeps values by position, not by name, so any change to this order must be made
		// in createFromParcel too.
		dest.writeInt(id);
		dest.writeString(character);
		dest.writeString(py);
		dest.writeString(zuci);
		dest.writeString(bushou);
		dest.writeString(mp3);
		dest.writeInt(bihua);
		dest.writeInt(donghua);
		dest.writeString(reserveStr);
		dest.writeInt(reserveInt);
	}

	@Override
	public String toString() {
	
		// Labels reserveStr and reserveInt as reserve_str and reserve_int, and null Strings print
		// as "null".
		return "[id: "+id+",character: "+character+",py: "+py+",zuci: "+zuci+",bushou: "+bushou+",mp3: "+mp3+",bihua: "+bihua+",donghua: "+donghua+",reserve_str: "+reserveStr+",reserve_int: "+reserveInt+"]";
	}
	

}
