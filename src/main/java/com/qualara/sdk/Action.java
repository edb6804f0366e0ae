package com.qualara.sdk;

/**
 * An action attached to an ad
 */
public final class Action
{
    public enum ActionType { unsupported, info, url, call }
    /**
     * Both fields stay null until assigned by the caller.
     */
    public ActionType type;
    public String value;
}
