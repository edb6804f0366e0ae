package com.handmark.mpp.data;

/**
 * A story from an rss channel. Stock, market, currency and commodity items carry their values in
 * the title, "Company (SYMBOL) price change", and in the abstract as labelled bold values,
 * "Last:<b>v</b>Open:<b>v</b>Change:<b>v</b>...".
 */
public class RssItem extends BaseItem {

	public RssItem() {
	}

	@Override
	public BaseItem clone() {
		RssItem item = new RssItem();
		makecopy(item);
		return item;
	}

	@Override
	public String getClassName() {
		return RssItem.class.getName();
	}

	/**
	 * The value after "label:" in the abstract, "" when the label is missing.
	 */
	private String value(String label) {
		for (String part : getAbstractText().split("</b>")) {
			int idx = part.indexOf(":<b>");
			if (idx != -1 && part.substring(0, idx).trim().equalsIgnoreCase(label))
				return part.substring(idx + 4).trim();
		}
		return "";
	}

	public String getSymbol() {
		String title = getTitle();
		int start = title.indexOf('(');
		int end = title.indexOf(')', start + 1);
		return (start != -1 && end != -1) ? title.substring(start + 1, end).trim() : getId();
	}

	public String getCompanyName() {
		String title = getTitle();
		int idx = title.indexOf(" (");
		return (idx != -1 ? title.substring(0, idx) : title).trim();
	}

	public String getPrice() { return value("Last"); }
	public String getChange() { return value("Change"); }
	public String getPercentChange() { return value("Percent"); }
	public String getMarketOpen() { return value("Open"); }
	public String getMarketHigh() { return value("High"); }
	public String getMarketLow() { return value("Low"); }
	public String getMarketWeekRange() { return value("52-week range"); }
	public String getMarketVolume() { return value("Volume"); }
	public String getMarketAvgVolume() { return value("Avg Volume"); }
	public String getMarketDividend() { return value("Dividend"); }
	public String getCurrencyDesc() { return getTitle().trim(); }
	public String getToCurrency() { return value("Currency"); }
	public String getCommodityName() { return getTitle().trim(); }
	public String getCommodityDesc() { return value("Description"); }
	public String getCommodityPrice() { return value("Price"); }

	/**
	 * Sign of the change: -1, 0 or 1 (0 when there is no number).
	 */
	public int getChangeDir() {
		try {
			return (int) Math.signum(Double.parseDouble(getChange().replaceAll("[+%, ]", "")));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A symbol the server did not know has no price or the company "N/A".
	 */
	public boolean isValidStock() {
		return getPrice().length() > 0 && !getCompanyName().equals("N/A");
	}
}
