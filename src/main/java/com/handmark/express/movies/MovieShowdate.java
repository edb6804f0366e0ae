/*
 * One showing of a movie at a theater, held as seven strings that Serialize writes and Deserialize
 * reads in the same fixed order, so the two must stay in step. getDate and getDateTimestamp parse
 * the Date string as MM/dd/yyyy on first use and keep the result.
 */
package com.handmark.express.movies;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * MovieShowdate
 */
public class MovieShowdate
{
	private static final String TAG = "MovieShowdate";
	private static final SimpleDateFormat gFormatDate = new SimpleDateFormat( "MM/dd/yyyy" );

	private long timestamp = 0L;
	private Date dt = null;

	public long getDateTimestamp()
	{
		// A timestamp of 0 means no parse has been done yet; the parsed Date is kept in dt for
		// getDate.
		if ( timestamp == 0L )
		{
			dt = ParseDate( Date );
			if ( dt != null )
			{
				timestamp = dt.getTime();
			}
		}

		return timestamp;
	}

	public Date getDate()
	{
		if ( dt == null )
			getDateTimestamp();

		return dt;
	}

	private static Date ParseDate( String s )
	{
		// A null, empty or unparseable string yields Utils.MinimumDate rather than an exception,
		// and parse failures are only logged.
		Date val = Utils.MinimumDate;
		try
		{
			if (s != null) {
				if ( !s.equals( "" ) )
				{
					val = gFormatDate.parse( s );
				}
			}
		}
		catch ( ParseException e )
		{
			Diagnostics.w(TAG, e);
		}
		return val;
	}

	String ID;
	String Date;
	String Time;
	String AllowPass;
	String Sound;
	String Comments;
	String Screen;

	public boolean Serialize(DataOutputStream writer) throws IOException
	{
		writer.writeUTF(ID);
		writer.writeUTF(Date);
		writer.writeUTF(Time);
		writer.writeUTF(AllowPass);
		writer.writeUTF(Sound);
		writer.writeUTF(Comments);
		writer.writeUTF(Screen);

		return true;
	}

	public boolean Deserialize(DataInputStream reader, int version) throws IOException
	{
		ID = reader.readUTF();
		Date = reader.readUTF();
		Time = reader.readUTF();
		AllowPass = reader.readUTF();
		Sound = reader.readUTF();
		Comments = reader.readUTF();
		Screen = reader.readUTF();

		return true;
	}
}
