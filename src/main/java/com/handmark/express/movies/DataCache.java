/*
 * Keeps movie data in three sets: ranked box-office items, theaters and movies, the latter two
 * each as an ordered list plus a map by ID. Three singletons exist: getInstance loads from a file
 * and is the only one saved back, while nearMe and searchCache live only in memory. Each set is
 * guarded by locking its own list, and adds and clears mark the cache dirty. Serialize and
 * Deserialize share one layout: a count and the items for box office, then theaters, then movies.
 */
package com.handmark.express.movies;

import com.handmark.mpp.common.CacheFileTool;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ISerializable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DataCache implements ISerializable 
{
	private static final String FILENAME = "moviescache.dat";

	protected boolean mDirty = false;

	protected ArrayList<BoxOfficeItem> mBoxOfficeItems = new ArrayList<BoxOfficeItem>();
	
	/**
	 * Map and list hold the same theaters; addTheaterItem and removeTheaterItem keep them in step
	 * under the mTheaters lock.
	 */
	protected HashMap<String, MovieTheater>		mTheaterMap 	= new HashMap<String, MovieTheater>();
	protected ArrayList<MovieTheater>			mTheaters 		= new ArrayList<MovieTheater>();
	
	protected HashMap<String, ShowbizMovie>		mMoviesMap		= new HashMap<String, ShowbizMovie>();
	protected ArrayList<ShowbizMovie>			mMovies			= new ArrayList<ShowbizMovie>();
	
	protected static DataCache		_Instance 		= null;
	protected static DataCache 		_NearMe 		= null;
	protected static DataCache 		_searchCache 	= null;

	protected boolean isNearMe = false;
	protected boolean persist;
	
	public static DataCache getInstance()
	{
		if (_Instance == null)
		{
			_Instance = new DataCache();
			// persist is still false while the file loads, so a save that reaches this instance
			// during loading writes nothing.
			_Instance.LoadFromCache();
			_Instance.persist = true;
		}
		
		return _Instance;
	}
	
	public static DataCache nearMe()
	{
		if (_NearMe == null)
		{
			_NearMe = new DataCache();
			_NearMe.isNearMe = true;
			_NearMe.persist = false;
		}
			
		return _NearMe;
	}
	
	public static DataCache searchCache()
	{
		if (_searchCache == null)
		{
			_searchCache = new DataCache();
			_searchCache.isNearMe = false;
			_searchCache.persist = false;
		}
			
		return _searchCache;
	}
	
	public boolean isNearMe() { return isNearMe; }
	/**
	 * A cache that is neither near-me nor persisted is the search cache.
	 */
	public boolean isSearch() { return (isNearMe == false && persist == false); }
	
	public void setDirty()
	{
		mDirty = true;
	}
	
	protected boolean LoadFromCache()
	{
		CacheFileTool cache = new CacheFileTool(FILENAME, Configuration.getApplicationContext(), false);
			
		return cache.Load(this);
	}
	
	public static boolean SaveToCache()
	{
		// Only the getInstance cache is written; returns false if it was never created.
		return (_Instance != null) ? _Instance.InternalSaveToCache() : false;
	}
		
	boolean InternalSaveToCache()
	{
		synchronized(_Instance)
		{
			if (persist)
			{
				CacheFileTool cache = new CacheFileTool(FILENAME, Configuration.getApplicationContext(), false);
				return cache.Save(this);
			}
			
			return true;
		}
	}	
	
	public boolean Serialize(DataOutputStream writer) throws IOException
	{
		int i = 0;
		
		// 1 - serialize box office items
		synchronized(mBoxOfficeItems)
		{
			writer.writeInt(mBoxOfficeItems.size());
			for(i = 0; i < mBoxOfficeItems.size(); i++)
			{
				BoxOfficeItem item = mBoxOfficeItems.get(i);
				item.Serialize(writer);
			}
		}
		
		// 2 - serialize theaters
		synchronized(mTheaters)
		{
			writer.writeInt(mTheaters.size());
			for (i = 0; i < mTheaters.size(); i++)
			{
				MovieTheater item = mTheaters.get(i);
				item.Serialize(writer);
			}
		}

		// 3 - serialize movies
		synchronized(mMovies)
		{
			writer.writeInt(mMovies.size());
			for (i = 0; i < mMovies.size(); i++)
			{
				ShowbizMovie item = mMovies.get(i);
				item.Serialize(writer);
			}
		}
		
		return true;
	}

	public boolean Deserialize(DataInputStream reader, int nVersion) throws IOException
	{
		// 1 - deserialize box office items
		int nCount = reader.readInt();
		for(int i = 0; i < nCount; i++)
		{
			BoxOfficeItem item = new BoxOfficeItem();
			item.Deserialize(reader, nVersion);
			// Box office items are appended as read; theaters and movies go through the add
			// methods, which drop a repeated ID.
			this.addBoxOfficeItem(item);
		}
		
		// 2 - deserialize theaters items
		nCount = reader.readInt();
		for(int i = 0; i < nCount; i++)
		{
			MovieTheater item = new MovieTheater();
			item.Deserialize(reader, nVersion);
			this.addTheaterItem(item);
		}

		// 3 - deserialize movie items
		nCount = reader.readInt();
		for(int i = 0; i < nCount; i++)
		{
			ShowbizMovie item = new ShowbizMovie();
			item.Deserialize(reader, nVersion);
			this.addMovieItem(item); 
		}
		
		// The add methods mark the cache dirty while reloading, so the flag is reset once the
		// stream is fully read.
		mDirty = false;
		
		return true;
	}
	

	public ArrayList<MovieTheater> getTheatersForMovie(String ID)
	{
		ArrayList<MovieTheater> result = new ArrayList<MovieTheater>();
		synchronized(mTheaters)
		{
			for (MovieTheater theater : mTheaters)
			{
				// Returns a new list, so callers can keep it after the lock is released.
				if (theater.isPlaying(ID))
					result.add(theater);
			}
		}
		return result;
	}
	
	public void clearBoxOfficeItems()
	{
		synchronized(mBoxOfficeItems)
		{
			mBoxOfficeItems.clear();
			setDirty();
		}
	}
	
	public void addBoxOfficeItem(BoxOfficeItem item)
	{
		synchronized(mBoxOfficeItems)
		{
			mBoxOfficeItems.add(item);
			setDirty();
		}
	}
	
	public int getBoxOfficeItemCount()
	{
		synchronized(mBoxOfficeItems)
		{
			return mBoxOfficeItems.size();
		}
	}
	
	public BoxOfficeItem getBoxOfficeItem(int position)
	{
		synchronized(mBoxOfficeItems)
		{
			// An index outside 0 to size-1 returns null rather than throwing.
			if (position >= 0 && position < mBoxOfficeItems.size())
			{
				return mBoxOfficeItems.get(position);
			}
			
			return null;
		}
	}

	public void clearMovies()
	{
		synchronized(mMovies)
		{
			mMovies.clear();
			mMoviesMap.clear();
			setDirty();
		}
	}
	
	public void addMovieItem(ShowbizMovie item)
	{
		synchronized(mMovies)
		{
			// The first movie stored for an ID wins; a later item with the same ID is ignored and
			// does not mark the cache dirty.
			if (!mMoviesMap.containsKey(item.ID))
			{
				mMoviesMap.put(item.ID, item);
				mMovies.add(item);
				setDirty();
			}
		}
	}
	
	public int getMovieItemCount()
	{
		synchronized(mMovies)
		{
			return mMovies.size();
		}
	}
	
	public ShowbizMovie getMovieItem(int position)
	{
		synchronized(mMovies)
		{
			if (position >= 0 && position < mMovies.size())
			{
				ShowbizMovie _item = mMovies.get(position);
				// Movies read from the stream have no owning cache yet; it is attached lazily on
				// first lookup through this cache.
				if (_item.mCache == null)
					_item.setCache(this);
				return _item;
			}
			return null;
		}
	}
	
	public ShowbizMovie getMovieById(String id)
	{
		synchronized(mMovies)
		{
			ShowbizMovie _item = null;
			if (mMoviesMap.containsKey(id))
			{
				_item = mMoviesMap.get(id);
				if (_item.mCache == null)
					_item.setCache(this);
			}
			
			return _item;
		}
	}
	
	public void clearTheaters()
	{
		synchronized(mTheaters)
		{
			mTheaters.clear();
			mTheaterMap.clear();
			setDirty();
		}
	}
	
	public void addTheaterItem(MovieTheater item)
	{
		synchronized(mTheaters)
		{
			if (!mTheaterMap.containsKey(item.ID))
			{
				mTheaterMap.put(item.ID, item);
				mTheaters.add(item);
				setDirty();
			}
		}
	}

	public void removeTheaterItem(MovieTheater item)
	{
		synchronized (mTheaters)
		{
			if (mTheaterMap.containsKey(item.ID))
			{
				mTheaterMap.remove(item.ID);
				mTheaters.remove(item);
				
				// Runs while holding the theaters lock, so the movie rebuild sees a stable theater
				// list.
				purgeZombieMovies();
				
				setDirty();
			}
		}
	}
	
	/**
	 * Rebuilds the movie list and map from the showdates of the remaining theaters, in theater
	 * order, and refills the existing collections in place under the movies lock.
	 */
	private void purgeZombieMovies()
	{
		HashMap<String, ShowbizMovie>		movieMap = new HashMap<String, ShowbizMovie>();
		ArrayList<ShowbizMovie>				movieList = new ArrayList<ShowbizMovie>();
		
		// A movie is kept only if some remaining theater has a showdate for it and it is already
		// cached; removing the sole theater showing ID "A" drops "A" from the movie list.
		for (MovieTheater theater : mTheaters)
		{
			for (MovieShowdate showdate : theater.ShowDates)
			{
				if (!movieMap.containsKey(showdate.ID))
				{
					// getMovieById takes the movies lock itself, so lookups finish before the swap
					// below takes that lock.
					ShowbizMovie movie = getMovieById(showdate.ID);
					if (movie == null)
						continue;
					movieList.add(movie);
					movieMap.put(showdate.ID, movie);
				}
			}
		}
		
		synchronized(mMovies)
		{
			mMovies.clear();
			mMovies.addAll(movieList);
			mMoviesMap.clear();
			mMoviesMap.putAll(movieMap);
		}
	}
	
	public int getTheaterItemCount()
	{
		synchronized(mTheaters)
		{
			return mTheaters.size();
		}
	}
	
	public MovieTheater getTheaterItem(int position)
	{
		synchronized(mTheaters)
		{
			if (position >= 0 && position < mTheaters.size())
			{
				return mTheaters.get(position);
			}
			return null;
		}
	}
	
	public MovieTheater getTheaterById(String id)
	{
		synchronized(mTheaters)
		{
			if (mTheaterMap.containsKey(id))
			{
				return mTheaterMap.get(id);
			}
			return null;
		}
	}
	
	/**
	 * Unlike the other mutators, this takes no lock and leaves the dirty flag unchanged.
	 */
	public void clear()
	{
		mBoxOfficeItems.clear();
		
		mTheaterMap.clear();
		mTheaters.clear();

		mMoviesMap.clear();
		mMovies.clear();
	}
}
