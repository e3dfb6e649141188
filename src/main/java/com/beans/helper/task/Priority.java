/*
 * Lists seven task priorities in declaration order: three UI levels, a default, then three
 * background levels.
 */
package com.beans.helper.task;

public enum Priority {

	UI_TOP,
	UI_NORMAL,
	UI_LOW,
	DEFAULT,
	BG_TOP,
	BG_NORMAL,
	BG_LOW,
	
}
