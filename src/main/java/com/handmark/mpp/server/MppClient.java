/*
 * Sends a request to the "client" servlet with caller-supplied name/value pairs added to the URL
 * and the password added to the POST body. Set parameters with setClientParam before the URL is
 * built.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.data.AppSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MppClient extends MppServerBase {

	private static final String TAG = "MppClient";

	/**
	 * Keyed by parameter name, so setting a name again replaces its value. HashMap gives no fixed
	 * order, so the order of parameters in the URL may vary.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	
	public MppClient() {
		super(null);
		SERVLET = "client?";
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public int getCallId() {
		return 327;
	}
	
	public void setClientParam(String name, String value){
		params.put(name, value);
	}

	@Override
	protected String ConstructURL() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructURL());
		Set<String> set = params.keySet();
		Iterator<String> itr = set.iterator();
		while(itr.hasNext()){
			String name = itr.next();
			String value = params.get(name);
			addParam(strBuilder, name, value);
		}
		return strBuilder.toString();
	}

	@Override
	protected String ConstructPOST() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());
		addParam(strBuilder, "pw", AppSettings.getInstance().getPassword());
		return strBuilder.toString();
	}
}
