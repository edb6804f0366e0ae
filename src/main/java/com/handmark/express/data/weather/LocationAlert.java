package com.handmark.express.data.weather;

//! Represents a single weather alert posting 
public class LocationAlert
{
    public String Title;
    public String IssuingOffice;
    public String IssueTime;
    public String ExpirationTime;
    /**
     * Every "..." in the description is replaced by a blank line.
     */
    public String Description;
}
