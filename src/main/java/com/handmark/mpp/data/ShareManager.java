/*
 * Keeps one lazily created, process-wide list of share entries, with at most one entry per action
 * code, and exposes it by count and index. registerShareEntry skips null entries and any entry
 * whose getAction matches one already stored.
 */
package com.handmark.mpp.data;

import com.handmark.mpp.common.ISupportShare;

import java.util.ArrayList;

public class ShareManager {
	
	static private ShareManager _SingleInstance = null;
	private ArrayList<ISupportShare> mShareEntries = null;
	
	static public ShareManager getInstance() {
		if ( _SingleInstance == null ) {
			_SingleInstance = new ShareManager();
		}
		return _SingleInstance;
	}
	
	// Adds the entry unless one with the same action is already registered
	public void registerShareEntry( ISupportShare shareEntry )
	{
		boolean bFound = false;
		
		if ( shareEntry != null ) {
			// The list is created only on the first non-null registration, so the count reads 0
			// until then.
			if ( this.mShareEntries == null ) this.mShareEntries = new ArrayList<ISupportShare>();
			for ( ISupportShare iter : this.mShareEntries ) {
				if ( iter.getAction() == shareEntry.getAction() ) {
					bFound = true;
					break;
				}
			}		
			
			if ( bFound == false ) {
				this.mShareEntries.add(shareEntry);
			}
		}
	}
	
	public int getShareItemsCount()
	{
		return this.mShareEntries != null ? this.mShareEntries.size() : 0;
	}	
	
	public ISupportShare getShareItemByIndex( int index )
	{
		// Returns null when nothing is registered or when the index is at or past the end.
		return this.mShareEntries != null ? ( ( index < this.mShareEntries.size() ) ? this.mShareEntries.get(index) : null) :null;
	}	
	
}
