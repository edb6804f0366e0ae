package com.handmark.mpp.data.sports;

/* SportsVenue is a class for the venue of sports games; all of its fields
* are handled by SportsObject.
*/

public class SportsVenue extends SportsObject
{

}
