/*
 * Root menu contract: a title string resource, and Serializable so implementations can be
 * serialized.
 */
package com.ixmenex.common.app.menu;

import java.io.Serializable;

public interface MenuType extends Serializable {
	public int getTitleRes();
}
