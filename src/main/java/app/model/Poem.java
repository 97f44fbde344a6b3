/*
 * Holds one poem record and lets Android pass it between components as a Parcel. The record has a
 * title, an author and four lines. Each of these has three Strings: the text, a Py value and an
 * Mp3 value. Then come des, content and two reserve fields. writeToParcel flattens all 23 values
 * in one fixed order, and CREATOR.createFromParcel reads them back in that same order into a new
 * object through the setters. No field is checked: any String may be null, and the no-argument
 * constructor leaves every String null and both ints zero.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Poem implements Parcelable {

	/**
	 * 诗词序号
	 */
	private int id;
	/**
	 * 诗词名称
	 */
	private String title;
	/**
	 * 诗词名称拼音
	 */
	private String titlePy;
	/**
	 * 诗词名称音频
	 */
	private String titleMp3;
	/**
	 * 作者
	 */
	private String author;
	/**
	 * 作者拼音
	 */
	private String authorPy;
	/**
	 * 作者名称音频
	 */
	private String authorMp3;

	/**
	 * 第一行内容
	 */
	private String content1;
	/**
	 * 第一行内容拼音
	 */
	private String content1Py;
	/**
	 * 第一行内容音频
	 */
	private String content1Mp3;
	/**
	 * 第二行内容
	 */
	private String content2;
	/**
	 * 第二行内容拼音
	 */
	private String content2Py;
	/**
	 * 第二行内容音频
	 */
	private String content2Mp3;
	/**
	 * 第三行内容
	 */
	private String content3;
	/**
	 * 第三行内容拼音
	 */
	private String content3Py;
	/**
	 * 第三行内容音频
	 */
	private String content3Mp3;
	/**
	 * 第四行内容
	 */
	private String content4;
	/**
	 * 第四行内容拼音
	 */
	private String content4Py;
	/**
	 * 第四行内容音频
	 */
	private String content4Mp3;

	/**
	 * 简单描述
	 */
	private String des;
	/**
	 * 详细描述
	 */
	private String content;
	/**
	 * 预留
	 */
	private String reserveStr;
	/**
	 * 预留
	 */
	private int reserveInt;

	/**
	 * Android looks up this public static field by the exact name CREATOR when it unmarshals a
	 * Poem, so it must stay paired with writeToParcel.
	 */
	public static final Creator<Poem> CREATOR = new Creator<Poem>() {

		@Override
		public Poem[] newArray(int size) {

			// The array holds only nulls; the caller fills it.
			return new Poem[size];
		}

		@Override
		public Poem createFromParcel(Parcel source) {
			// Only id and reserveInt are ints, at the first and last positions. Every read between
			// them is a String, so a misplaced read would not fail; it would silently move text
			// into the wrong field.
			Poem poem = new Poem();
			poem.setId(source.readInt());
			poem.setTitle(source.readString());
			poem.setTitlePy(source.readString());
			poem.setTitleMp3(source.readString());
			poem.setAuthor(source.readString());
			poem.setAuthorPy(source.readString());
			poem.setAuthorMp3(source.readString());
			// Each line is read as a trio of text, Py and Mp3, the same order writeToParcel uses.
			// Counting from id as position 1, content1 sits at position 8 and content2 at position
			// 11.
			poem.setContent1(source.readString());
			poem.setContent1Py(source.readString());
			poem.setContent1Mp3(source.readString());
			poem.setContent2(source.readString());
			poem.setContent2Py(source.readString());
			poem.setContent2Mp3(source.readString());
			poem.setContent3(source.readString());
			poem.setContent3Py(source.readString());
			poem.setContent3Mp3(source.readString());
			poem.setContent4(source.readString());
			poem.setContent4Py(source.readString());
			poem.setContent4Mp3(source.readString());
			// des and content come after the fourth trio. content is a separate field from
			// content1 through content4.
			poem.setDes(source.readString());
			poem.setContent(source.readString());
			poem.setReserveStr(source.readString());
			// Read last because writeToParcel writes it last.
			poem.setReserveInt(source.readInt());
			return poem;
		}
	};

	public Poem() {

	}

	/**
	 * Parameters follow the parcel layout. The 21 consecutive String parameters between id and
	 * reserveInt let the compiler accept two swapped arguments, so callers must match positions by
	 * hand.
	 */
	public Poem(int id, String title, String titlePy, String titleMp3,
			String author, String authorPy, String authorMp3, String content1,
			String content1Py, String content1Mp3, String content2,
			String content2Py, String content2Mp3, String content3,
			String content3Py, String content3Mp3, String content4,
			String content4Py, String content4Mp3, String des, String content,
			String reserveStr, int reserveInt) {

		this.id = id;
		this.title = title;
		this.titlePy = titlePy;
		this.titleMp3 = titleMp3;
		this.author = author;
		this.authorPy = authorPy;
		this.authorMp3 = authorMp3;
		this.content1 = content1;
		this.content1Py = content1Py;
		this.content1Mp3 = content1Mp3;
		this.content2 = content2;
		this.content2Py = content2Py;
		this.content2Mp3 = content2Mp3;
		this.content3 = content3;
		this.content3Py = content3Py;
		this.content3Mp3 = content3Mp3;
		this.content4 = content4;
		this.content4Py = content4Py;
		this.content4Mp3 = content4Mp3;
		this.des = des;
		this.content = content;
		this.reserveStr = reserveStr;
		this.reserveInt = reserveInt;
	}

	/**
	 * Accessors appear in no fixed order, and each getter or setter only returns or assigns its
	 * own field.
	 */
	public String getContent4Py() {
		return content4Py;
	}

	public String getDes() {
		return des;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleMp3() {
		return titleMp3;
	}

	public String getTitlePy() {
		return titlePy;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorMp3(String authorMp3) {
		this.authorMp3 = authorMp3;
	}

	public void setAuthorPy(String authorPy) {
		this.authorPy = authorPy;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public void setContent1Mp3(String content1Mp3) {
		this.content1Mp3 = content1Mp3;
	}

	public void setContent1Py(String content1Py) {
		this.content1Py = content1Py;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public void setContent2Mp3(String content2Mp3) {
		this.content2Mp3 = content2Mp3;
	}

	public void setContent2Py(String content2Py) {
		this.content2Py = content2Py;
	}

	public void setContent3(String content3) {
		this.content3 = content3;
	}

	public void setContent3Mp3(String content3Mp3) {
		this.content3Mp3 = content3Mp3;
	}

	public void setContent3Py(String content3Py) {
		this.content3Py = content3Py;
	}

	public void setContent4(String content4) {
		this.content4 = content4;
	}

	public void setContent4Mp3(String content4Mp3) {
		this.content4Mp3 = content4Mp3;
	}

	public void setContent4Py(String content4Py) {
		this.content4Py = content4Py;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReserveInt(int reserveInt) {
		this.reserveInt = reserveInt;
	}

	public String getAuthor() {
		return author;
	}

	public void setReserveStr(String reserveStr) {
		this.reserveStr = reserveStr;
	}

	public String getAuthorMp3() {
		return authorMp3;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthorPy() {
		return authorPy;
	}

	public void setTitleMp3(String titleMp3) {
		this.titleMp3 = titleMp3;
	}

	public String getContent() {
		return content;
	}

	public void setTitlePy(String titlePy) {
		this.titlePy = titlePy;
	}

	public String getContent1() {
		return content1;
	}

	public String getContent1Mp3() {
		return content1Mp3;
	}

	public String getContent1Py() {
		return content1Py;
	}

	public String getContent2() {
		return content2;
	}

	public String getContent2Py() {
		return content2Py;
	}

	public String getContent2Mp3() {
		return content2Mp3;
	}

	public String getContent3() {
		return content3;
	}

	public String getContent3Mp3() {
		return content3Mp3;
	}

	public String getContent3Py() {
		return content3Py;
	}

	public String getContent4() {
		return content4;
	}

	public String getContent4Mp3() {
		return content4Mp3;
	}

	@Override
	public int describeContents() {

		// Zero flags no file descriptors, since only ints and Strings are flattened.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this sequence must be repeated in createFromParcel, because a Parcel
		// stores values by position, not by name.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(titlePy);
		dest.writeString(titleMp3);
		dest.writeString(author);
		dest.writeString(authorPy);
		dest.writeString(authorMp3);
		dest.writeString(content1);
		dest.writeString(content1Py);
		dest.writeString(content1Mp3);
		dest.writeString(content2);
		dest.writeString(content2Py);
		dest.writeString(content2Mp3);
		dest.writeString(content3);
		dest.writeString(content3Py);
		dest.writeString(content3Mp3);
		dest.writeString(content4);
		dest.writeString(content4Py);
		dest.writeString(content4Mp3);
		dest.writeString(des);
		dest.writeString(content);
		dest.writeString(reserveStr);
		// The only int besides id, written last so the reader ends on readInt.
		dest.writeInt(reserveInt);
	}

	@Override
	public String toString() {

		// Lists all 23 fields, labelling camel-case fields in underscore form such as title_py and
		// content1_mp3. Null Strings appear as "null".
		return "[id: " + id + ",title: " + title + ",title_py: " + titlePy
				+ ",title_mp3: " + titleMp3 + ",author: " + author
				+ ",author_py: " + authorPy + ",author_mp3: " + authorMp3
				+ ",content1: " + content1 + ",content1_py: " + content1Py
				+ ",content1_mp3: " + content1Mp3 + ",content2: " + content2
				+ ",content2_py: " + content2Py + ",content2_mp3: "
				+ content2Mp3 + ",content3: " + content3 + ",content3_py: "
				+ content3Py + ",content3_mp3: " + content3Mp3 + ",content4: "
				+ content4 + ",content4_py: " + content4Py + ",content4_mp3: "
				+ content4Mp3 + ",des: " + des + ",content: " + content
				+ ",reserve_str: " + reserveStr + ",reserve_int: "
				+ reserveInt + "]";
	}

}
