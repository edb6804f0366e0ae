package com.handmark.mpp.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fields start as empty strings, and the constructors keep those defaults when passed null. Type
 * and Url therefore stay non-null unless a setter assigns null.
 */
public abstract class EnclosureBase {
	
	
	protected String ItemId = ""; //$NON-NLS-1$
	protected String Bookmark = ""; //$NON-NLS-1$
	protected String Type = ""; //$NON-NLS-1$
	protected String Content = ""; //$NON-NLS-1$
	protected String Url = ""; //$NON-NLS-1$
	protected Object mTag = null;
    protected int id = 0;
	
	/**
	 * Default Constructor 
	 */
	public EnclosureBase() {}
	
	public EnclosureBase(String type, String url, String storyId) {
		if (storyId != null)
			ItemId = storyId;
		if (type != null)
			Type = type;
		if (url != null)
			Url = url;
	}
	
	public EnclosureBase(String type, String url, String content, String storyId, String bookmarkId) {
		if (storyId != null)
			ItemId = storyId;
		if (bookmarkId != null)
			Bookmark = bookmarkId;
		if (type != null)
			Type = type;
		if (url != null)
			Url = url;
		if (content != null)
			Content = content;
	}	
	
    public String toString() {
        StringBuilder sb = new StringBuilder("Enclosure id="); //$NON-NLS-1$
        sb.append(id).append(" ItemId=").append(ItemId); //$NON-NLS-1$
        return sb.toString();
    }
    
    /**
     * Approximate size in characters, not bytes, counting only Content and Url.
     */
    public int sizeof() {
        int size_in_bytes = 0;
        if (Content != null) {
            size_in_bytes += Content.length();
        }  
        if (Url != null) {
            size_in_bytes += Url.length();
        }        
        return size_in_bytes;
    }
     			
	/**
	 * Set the type. 
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.Type = type;
	}
	
	/** 
	 * The storyId.
	 */
	public String getItemId() {
		return ItemId;
	}

	/**
	 * Set the storyId. 
	 * @param storyId the storyId to set
	 */
	public void setItemId(String storyId) {
		this.ItemId = storyId;
	}	
	
	/**
	 * Set the bookmarkId. 
	 * @param bookmarkId the bookmarkId to set
	 */
	public void setBookmark(String bookmarkId) {
		this.Bookmark = bookmarkId;
	}	

	/**
	 * Sets the content value
	 * @param content the content to set.
	 */
    public void setContent(String content) {
    	Content = content;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return Content;
    }
    
    /**
	 * Sets the Url value
     * @param url the Url to set.
     */
    public void setUrl(String url) {
    	Url = url;
    }

    /**
     * @return the Url.
     */
    public String getUrl() {
        return Url;
    }
    
	/** 
	 * The type.
	 */
	public String getType( ) {
		return Type;
	}

    public void setTag(Object tag) {
        mTag = tag;
    }
    
    
    
    public Object getTag() {
        return mTag;
    }
    

	/**
	 * Reads fields in the order Serialize writes them. Version is not used. ItemId, Bookmark and
	 * the tag are not restored and keep their current values.
	 */
	public void Deserialize(DataInputStream reader, int version) throws IOException {
		id = reader.readInt();
		Type = reader.readUTF();
		Url = reader.readUTF();
		Content = reader.readUTF();
	}

	/**
	 * writeUTF throws on a null string and on any string encoding to more than 65535 bytes. Type,
	 * Url and Content must therefore be non-null and within that limit.
	 */
	public void Serialize(DataOutputStream writer) throws IOException {
		writer.writeInt(id);
		writer.writeUTF(Type);
		writer.writeUTF(Url);
		writer.writeUTF(Content);
	}

    
    /**
     * @return the id
     */
    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }   
    

}
