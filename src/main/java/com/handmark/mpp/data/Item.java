/*
 * Declares the contract shared by stored items: their identity, owning feed and bookmark, a link,
 * and binary reading and writing with a data version.
 */
package com.handmark.mpp.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Item {
	public String getClassName();

	public String getId();

	public String getFeedId();

	public String getBookmarkId();

	public boolean Deserialize(DataInputStream reader, int version)
			throws IOException;

	public boolean Serialize(DataOutputStream writer)
			throws IOException;

	public String getItemLink();

}
