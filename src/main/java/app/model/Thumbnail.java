/*
 * Pairs a Bitmap with a String label, fixed at construction; the no-argument constructor leaves
 * both null.
 */
package app.model;

import android.graphics.Bitmap;

public class Thumbnail {

	private Bitmap image;
	private String label;
	
	public Thumbnail(){
		
	}
	
	public Thumbnail (Bitmap image, String label){
		this.image = image;
		this.label = label;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getLabel() {
		return label;
	}
}
