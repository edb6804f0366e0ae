/*
 * Builds the URL for a notify request about one listing. The constructor stores the query
 * parameters in mParams: one "t" for each type, then l_id, a millisecond timestamp and the fixed
 * version parameter. ConstructURL puts the base URL, the command, the partner key "k" and "uid"
 * (only when deviceID is set) in front of them.
 */
package com.handmark.xad;

class XadNotification extends XadRequest {
	public static final String CALL = "call";
	public static final String MAP = "map";
	public static final String REVIEW = "review";
	public static final String CLICK = "click";
	public static final String IMP = "imp";
	public static final String ARRIVAL = "arrival";
	public static final String DIRECTION = "direction";
	public static final String CHECKIN = "checkin";
	public static final String DESC = "desc";
	
	private static final String FIXED_PARAMS = "&v=1.1";

	public XadNotification (String partnerid, String l_id, String[] types) {
		command = "/notify?";
		mPartnerId = partnerid;
		// Each type adds its own "t" parameter, so {"call", "map"} produces two of them.
		for (String type : types){
			addParam(mParams,"t", type);
		}
		addParam(mParams,"l_id", l_id);
		addParam(mParams,"ts",""+System.currentTimeMillis());
		mParams.append(FIXED_PARAMS);
	}
	
	@Override
	protected String ConstructURL()
	{
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(baseurl);
		strBuilder.append(command);
		addParam(strBuilder,"k",mPartnerId);
		if (deviceID != null)
			addParam(strBuilder,"uid",deviceID);
		// mParams goes last, so "k" and "uid" always come before the parameters built in the
		// constructor.
		strBuilder.append(mParams);
		return strBuilder.toString();
	}
}
