/*
 * Holds one feed entry, built on Group, and reads and writes its fields in a fixed binary order
 * through DataOutputStream and DataInputStream. Deserialize accepts two layouts: versions below 80
 * kept extra string fields that are read and thrown away, and stored the exact flag as text. Later
 * versions read the fields in the same order that Serialize writes them. handleBehaviorAttributes
 * turns XML attributes whose value is "1" into a bracketed attribute string.
 */
package com.handmark.mpp.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xml.sax.Attributes;

public class Feed extends Group implements ISerializable {
	
	@Override
	public boolean Serialize(DataOutputStream writer) throws IOException {
		
		// writeUTF throws on null, so every string written here must be non-null; the fields start
		// as "" and setToken ignores null.
		writer.writeUTF(Id);
		writer.writeUTF(LongName);
		writer.writeUTF(Label);
		
		writer.writeUTF(Link);
		writer.writeUTF(Web);
		writer.writeUTF(Token);
		
		writer.writeUTF(BookmarkId);
		writer.writeUTF(attrs);
		writer.writeBoolean(bExact);
		writer.writeBoolean(bDefault);
		writer.writeBoolean(bFromParent);
		writer.writeBoolean(bBrowseable);
		writer.writeBoolean(bHeadline);

		return true;
	}

	@Override
	public boolean Deserialize(DataInputStream reader, int version)
			throws IOException {
		// In the old layout the exact flag was stored as text and was true only for the exact
		// string "true"; old files have no headline flag, so it keeps its default.
		if (version < 80) {
			Id 				= reader.readUTF();
			LongName 		= reader.readUTF();
			Label 			= reader.readUTF();
			/* bView = */		reader.readUTF();
			bExact 		= reader.readUTF().equals("true");
			/* Order = */	reader.readUTF();
			Link			= reader.readUTF();
			Web 			= reader.readUTF();
			Token 			= reader.readUTF();
			/* Types = */ 	reader.readUTF();
			BookmarkId		= reader.readUTF();
			setAttribute(	reader.readUTF());
			bDefault 		= reader.readBoolean();
			bFromParent		= reader.readBoolean();
			bBrowseable 	= reader.readBoolean();
		}
		else {
			Id 				= reader.readUTF();
			LongName 		= reader.readUTF();
			Label 			= reader.readUTF();
			Link			= reader.readUTF();
			Web 			= reader.readUTF();
			Token 			= reader.readUTF();
			BookmarkId		= reader.readUTF();
			setAttribute(	reader.readUTF());
			bExact 			= reader.readBoolean();
			bDefault 		= reader.readBoolean();
			bFromParent		= reader.readBoolean();
			bBrowseable 	= reader.readBoolean();
			bHeadline 		= reader.readBoolean();
		}
		
		return true;
	}

	private String LongName = "";

	public String SubjectId = "";
	public String Link = "";
	public String Web = "";
	private String Token = "";

	public String BookmarkId = "";
	
	public boolean Subscribed = false;

	private boolean bExact = false;
	private boolean bDefault = false;
	private boolean bFromParent = false;
	private boolean bBrowseable = false;
	
	private boolean bHeadline = false;
	
	/**
	 * SubjectId, Subscribed and the image fields are not part of the serialized form, so they are
	 * not restored from the file.
	 */
	public byte[] ImageBytes = null;
	public int ImageByteCount = 0;

	public Feed() {
	}
	
	public Feed(String Id, String label) {
		this.Id = Id;
		this.Label = label;
	}
	
	public void setBookmarkId(String value){
		BookmarkId = value;
	}
	
	public void setExact(boolean value) {
		bExact = value;
	}
	
	public boolean isExact() {
		return bExact;
	}

	public void setHeadline(boolean value) {
		bHeadline = value;
	}
	
	public boolean isHeadline() {
		return bHeadline;
	}
	
	public String getToken() {
		return Token;
	}
	
	public void setToken(String value) {
		if (value != null) {
			Token = value;
		}
	}

	public boolean isBrowseable() {
		return bBrowseable;
	}
	
	public void setBrowseable(boolean value) {
		bBrowseable = value;
	}
	
	@Override
	public boolean isDefault() {
		return bDefault;
	}
	
	public void setDefault(boolean value) {
		bDefault = value;
	}

	public boolean fromParentAccount() {
		return bFromParent;
	}
	
	public void setFromParentAccount(boolean value) {
		bFromParent = value;
	}
	
	@Override
	public String toString() {
		return "Bookmark:" + BookmarkId + "  Feed:" + Label;
	}
	
	
	/**
	 * Collects the local names of all attributes whose value is exactly "1" into a comma list in
	 * brackets. For example, video="1", audio="0", live="1" gives "[video,live]". If none match,
	 * the attribute is left unchanged.
	 */
	public void handleBehaviorAttributes(org.xml.sax.Attributes atts) {
		if (atts != null) {
			StringBuilder localAttributes = new StringBuilder();
			
			int nChannelAttrs = atts.getLength();

			for (int index = 0; index < nChannelAttrs; index++) {
				String attValue = atts.getValue(index);
				if (attValue != null && attValue.length() > 0) {
					
					String attName = atts.getLocalName(index);
					
					if (attValue.equals("1")) {
						if (localAttributes.length() == 0) {
							localAttributes.append("[");
						} else {
							localAttributes.append(",");
						}
						
						localAttributes.append(attName);
					}
				}
			}
			
			if (localAttributes.length() > 0) {
				localAttributes.append("]");
				setAttribute(localAttributes.toString());
			}
		}
	}
}
