/*
 * Builds poster image URLs from the movies page for the m_sl command with p1=image. getURL appends
 * the file name after "p2=". If NoAccountException is thrown, the builder keeps only what was
 * appended before it.
 */
package com.handmark.express.movies;

import com.handmark.express.common.NoAccountException;
import com.handmark.express.common.ProxyServerBase;

public class PosterImage extends ProxyServerBase {
    
    private String Command = "m_sl"; 
    
   public PosterImage()
   {
	  super(null);
      mBasePage = "express30_movies.php?";
   }
   
   public String getURL(String filename)
   {
	   return ConstructURL() + filename;
   }
   
   @Override
   protected String ConstructURL() {
         StringBuilder strBuilder = new StringBuilder();
         try
         {
             strBuilder.append(super.ConstructURL());
             strBuilder.append(super.ConstructCommonURLComponents(Command));
             strBuilder.append("&p1=image&p2=");
         }
         catch(NoAccountException e){}
         return strBuilder.toString();
   }
}
