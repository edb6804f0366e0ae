package com.handmark.mpp;

/**
 * Single task dialog
 * 
 */
public class SingleTaskDialog extends GenericDialog {

}
