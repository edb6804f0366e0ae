/*
 * Holds one ranked box-office entry as the raw strings from the feed, formats its weekend and
 * cumulative grosses for display on demand, and writes itself to or reads itself from a cache
 * stream in a fixed field order.
 */
package com.handmark.express.movies;

import com.handmark.mpp.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BoxOfficeItem 
{
	String MovieID;		// 0
	String Name;		// 1
	String PreviousRank;	// 2
	String Gross;		// 3
	String GrossPercentageChange;	// 4
	String NumberOfTheaters;	// 5
	String NumberOfTheatersChange;	// 6
	String Average;			// 7
	String Cumulative;		// 8
	String Weeks;		// 9
	
	/**
	 * Zero means not yet parsed; the formatted strings below are filled on first use.
	 */
	int nGross = 0;
	int nCumulative = 0;
	String strGross = "";
	String strCumulative = "";
	
	int GrossRank = 0;
	int Rank = 0;
	
	public String getWeekendGross()
	{
		// A gross that parses to 0 is parsed again on each call. Example: "12345678" gives
		// 12.345678, shown as "$12.3M"; "250000" gives "$250.0K"; exactly 1000000 takes the K
		// branch as "$1000.0K".
		if (nGross == 0)
		{
			nGross = Utils.ParseInteger(this.Gross);
			if (nGross > 1000000)
			{
				double temp = ((double)nGross) / 1000000.0;
				this.strGross = String.format("$%.1fM", temp); 
			}
			else
			{
				double temp = ((double)nGross) / 1000.0;
				this.strGross = String.format("$%.1fK", temp);
			}
		}
		
		return this.strGross;
	}

	public String getCumulative()
	{
		if (nCumulative == 0)
		{
			nCumulative = Utils.ParseInteger(this.Cumulative);
			if (nCumulative > 1000000)
			{
				double temp = ((double)nCumulative) / 1000000.0;
				this.strCumulative = String.format("$%.1fM", temp); 
			}
			else
			{
				double temp = ((double)nCumulative) / 1000.0;
				this.strCumulative = String.format("$%.1fK", temp);
			}
		}
		
		return this.strCumulative;
	}
	
	/**
	 * Writes the ten feed strings then Rank; the parsed and formatted values and GrossRank are not
	 * stored, and writeUTF throws NullPointerException on a null field.
	 */
	public boolean Serialize(DataOutputStream writer) throws IOException
	{
		writer.writeUTF(MovieID);       
		writer.writeUTF(Name);          
		writer.writeUTF(PreviousRank);  
		writer.writeUTF(Gross);         
		writer.writeUTF(GrossPercentageChange);  
		writer.writeUTF(NumberOfTheaters);       
		writer.writeUTF(NumberOfTheatersChange); 
		writer.writeUTF(Average);                
		writer.writeUTF(Cumulative);             
		writer.writeUTF(Weeks);              
		writer.writeInt(Rank);
		
		return true;
	}

	public boolean Deserialize(DataInputStream reader, int nVersion) throws IOException
	{
		// Must read in exactly the order Serialize writes; nVersion is not consulted.
		MovieID = reader.readUTF();                
		Name = reader.readUTF();                   
		PreviousRank = reader.readUTF();           
		Gross = reader.readUTF();          
		GrossPercentageChange = reader.readUTF();  
		NumberOfTheaters = reader.readUTF();       
		NumberOfTheatersChange = reader.readUTF(); 
		Average = reader.readUTF();                
		Cumulative = reader.readUTF();             
		Weeks = reader.readUTF();             	
		Rank = reader.readInt();
		
		return true;
	}
}
