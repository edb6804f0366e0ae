/*
 * One server command: its name, URL building into a given StringBuilder, response parsing that may
 * throw EOFException, and its response content, call id and description.
 */
package com.handmark.mpp.common;

import com.handmark.mpp.server.MppServerBase;

import java.io.EOFException;

public interface ISupportSupercall {

    public abstract String getCommand();

    public abstract void ConstructURL(int p0, StringBuilder p1);

    public abstract boolean ProcessResponse(MppServerBase s) throws EOFException;

    public abstract Object getResponseContent();

    public abstract int getCallId();
    
    public abstract String getDesc();
    
}
