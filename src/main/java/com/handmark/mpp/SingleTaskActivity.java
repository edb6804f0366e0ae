/*
 * Subclasses GenericActivity without changes, giving it a separate activity class.
 */
package com.handmark.mpp;

public class SingleTaskActivity extends GenericActivity {

}
