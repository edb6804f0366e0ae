package com.handmark.mpp.ui;

/**
 * Which end of an animation an easing curve applies to.
 */
public interface EasingType {
	enum Type { IN, OUT, INOUT }
}
