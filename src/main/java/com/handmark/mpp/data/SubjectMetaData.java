/*
 * Holds a subject id plus raw image bytes and their byte count in public fields; the id defaults
 * to an empty string.
 */
package com.handmark.mpp.data;

import android.graphics.Bitmap;

public class SubjectMetaData {
	public String Id = "";
	public byte[] ImageBytes = null;
	public int ImageByteCount = 0;
	
	private Bitmap image = null;
		
	public SubjectMetaData() {
		
	}
	
	public SubjectMetaData( String id ) {
		this.Id = id;
	}
	
	public Bitmap getImage() {
		
		if ( this.image == null ) {
		}
		
		return null;
	}
}
