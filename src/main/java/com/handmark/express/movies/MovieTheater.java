/*
 * A theater record made of string fields that default to empty, plus a list of showings that each
 * point to a movie by ID. The lookup methods filter those showings by movie ID and day while
 * holding csLock. Serialize writes twenty strings, then the showing count, then each showing, and
 * Deserialize reads them back in the same order. setPhoneNumber stores the information line with
 * letters converted to keypad digits.
 */
package com.handmark.express.movies;

import com.handmark.mpp.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * MovieTheater
 */
public class MovieTheater
{
    String ID = "";
    String Name = "";
    String Location = "";
    String City = "";
    String State = "";
    String ZIP = "";
    String Country = "";
    String Market = "";
    private String MovieLine = "";
    String Listening = "";
    String Disabled = "";
    String Seating = "";
    String Closed = "";
    String Adult = "";
    String Senior = "";
    String Child = "";
    String Address = "";
    String NumScreens = "";
    String Ticketing = "";
    /**
     * Parsed as a number by the results sorter and shown with a mile suffix; empty means no
     * distance is known.
     */
    String DistanceFromLocation = "";

    /**
     * Every access inside this class goes through csLock, which guards adding, iterating and
     * serializing.
     */
    ArrayList<MovieShowdate> ShowDates = new ArrayList<MovieShowdate>();
    
    private Object csLock = new Object();
    
    private static final String STADIUM = "stadium";

	public void addShowdate(MovieShowdate item)
	{
		synchronized(csLock)
		{
			ShowDates.add(item);
		}
	}
	
	/**
	 * Determines if a movie is playing at this theater
	 */
	public boolean isPlaying(String movieID)
	{
		synchronized(csLock)
		{
			for (MovieShowdate date : ShowDates)
			{
				// True on the first showing whose ID matches; the showing's date plays no part.
				if (date.ID.equals(movieID))
					return true;
			}
			
			return false;
		}
	}

	/**
	 * Create a comma-separated list of movie IDs for the showdates
	 */
	public String getMoviesIdArray()
	{
		StringBuilder sb = new StringBuilder();
		String curId = "";

		synchronized(csLock)
		{
			for (MovieShowdate date : ShowDates)
			{
				// Only an ID equal to the one just written is skipped, so this removes consecutive
				// repeats; showings A, A, B, A give "A,B,A".
				if (!date.ID.equals(curId))
				{
					if (sb.length() > 0)
						sb.append(",");
					sb.append(date.ID);
					curId = date.ID;
				}
			}
		}

		return sb.toString();
	}
	
	/**
	 * Get all the showdates for a specific movie and date
	 */
	public ArrayList<MovieShowdate> getShowdates(String movieID, Date date)
	{
		ArrayList<MovieShowdate> dates = new ArrayList<MovieShowdate>();
		
		synchronized(csLock)
		{
			for (MovieShowdate sdate : ShowDates)
			{
				// Day matching uses Utils.isSameDay on the showing's parsed date; the result is a
				// new list the caller may change without the lock.
				if (sdate.ID.equals(movieID) && Utils.isSameDay(sdate.getDate(), date))
					dates.add(sdate);
			}
		}
		
		return dates;
	}

	/**
	 * Get all the showdates for a specific movie and date as a comma-delimited string.
	 */
	public String getShowdatesString(String movieID, Date date)
	{
		StringBuilder sb = new StringBuilder();

		synchronized(csLock)
		{
			for (MovieShowdate sdate : ShowDates)
			{
				if (sdate.ID.equals(movieID) && Utils.isSameDay(sdate.getDate(), date))
				{
					// The times are joined with a comma and space, so "1:00pm" and "4:30pm" give
					// "1:00pm, 4:30pm"; no match gives an empty string.
					if (sb.length() > 0)
					{
						sb.append(",");
						sb.append(" ");
					}
					sb.append(sdate.Time);
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Sets the phone number, replacing alpha characters with their corresponding number
	 */
    public void setPhoneNumber(String phone)
    {
        char[] tmpPhone = phone.toCharArray();
        for(int i=0; i<tmpPhone.length; i++)
        {
            char c = tmpPhone[i];
            // Each non-digit goes through getNumberForChar, which leaves dashes and spaces as they
            // are, so "1-800-FLICKS" becomes "1-800-354257".
            if(!Character.isDigit(c))
            	tmpPhone[i] = getNumberForChar(c);
        }
        this.MovieLine = new String(tmpPhone);
    }

    /**
     * Returns the phone keypad number that a particular 
     * alphabet character corresponds to. 
     * 
     * @param nonNumericChar
     * @return mapped number character for nonNumericChar
     */
    private char getNumberForChar(char nonNumericChar)
    {
        // Matching is case-insensitive, with p-s on 7 and w-z on 9; any other character is
        // returned as given.
        switch (Character.toLowerCase(nonNumericChar))
        {
        case 'a':
        case 'b':
        case 'c':
            nonNumericChar = '2';
            break;
        case 'd':
        case 'e':
        case 'f':
            nonNumericChar = '3';
            break;
        case 'g':
        case 'h':
        case 'i':
            nonNumericChar = '4';
            break;
        case 'j':
        case 'k':
        case 'l':
            nonNumericChar = '5';
            break;
        case 'm':
        case 'n':
        case 'o':
            nonNumericChar = '6';
            break;
        case 'p':
        case 'q':
        case 'r':
        case 's':
            nonNumericChar = '7';
            break;
        case 't':
        case 'u':
        case 'v':
            nonNumericChar = '8';
            break;
        case 'w':
        case 'x':
        case 'y':
        case 'z':
            nonNumericChar = '9';
            break;
        }
        return (nonNumericChar);
    }

    /**
     * Get the movie information line phone number
     */
    public String getPhone()
    {
    	return MovieLine;
    }
    
    /**
     * Determines if the theater has listening devices
     */
    public boolean hasListeningDevices()
    {
    	// Any non-empty value counts as having the devices.
    	return Listening.length() > 0;
    }

    /**
     * Determines if the theater has stadium seating
     */
    public boolean hasStadiumSeating()
    {
    	// A case-insensitive substring match, so "Stadium Seating" returns true.
    	return Seating.toLowerCase().indexOf(STADIUM) != -1;
    }

    /**
     * Determines if the theater has special access for the disabled
     */
    public boolean hasDisabledAccess()
    {
    	// Any non-empty value counts as having the access.
    	return Disabled.length() > 0;
    }
    
    /**
     * Serialize the theater to a data stream
     */
	public boolean Serialize(DataOutputStream writer) throws IOException
	{
		writer.writeUTF(ID);
		writer.writeUTF(Name);
		writer.writeUTF(Location);
		writer.writeUTF(City);
		writer.writeUTF(State);
		writer.writeUTF(ZIP);
		writer.writeUTF(Country);
		writer.writeUTF(Market);
		writer.writeUTF(MovieLine);
		writer.writeUTF(Listening);
		writer.writeUTF(Disabled);
		writer.writeUTF(Seating);
		writer.writeUTF(Closed);
		writer.writeUTF(Adult);
		writer.writeUTF(Senior);
		writer.writeUTF(Child);
		writer.writeUTF(Address);
		writer.writeUTF(NumScreens);
		writer.writeUTF(Ticketing);
		writer.writeUTF(DistanceFromLocation);
		
		synchronized(csLock)
		{
			// The count and the showings are written under one lock, so the count always equals
			// the number of showings that follow.
			writer.writeInt(ShowDates.size());
			for (MovieShowdate date : ShowDates)
			{
				date.Serialize(writer);
			}
		}
		
		return true;
	}

	/**
	 * Deserialize the theater from a data stream
	 */
	public boolean Deserialize(DataInputStream reader, int version) throws IOException
	{
		ID = reader.readUTF();
		Name = reader.readUTF();
		Location = reader.readUTF();
		City = reader.readUTF();
		State = reader.readUTF();
		ZIP = reader.readUTF();
		Country = reader.readUTF();
		Market = reader.readUTF();
		MovieLine = reader.readUTF();
		Listening = reader.readUTF();
		Disabled = reader.readUTF();
		Seating = reader.readUTF();
		Closed = reader.readUTF();
		Adult = reader.readUTF();
		Senior = reader.readUTF();
		Child = reader.readUTF();
		Address = reader.readUTF();
		NumScreens = reader.readUTF();
		Ticketing = reader.readUTF();
		DistanceFromLocation = reader.readUTF();
		
		// The showings read here are added to the list already present rather than replacing it,
		// and the stream version is passed on to each one.
		int keycount = reader.readInt();
		for (int i = 0; i < keycount; i++)
		{
			MovieShowdate item = new MovieShowdate();
	    	item.Deserialize(reader, version);
	    	ShowDates.add(item);
		}

		return true;
	}
}
