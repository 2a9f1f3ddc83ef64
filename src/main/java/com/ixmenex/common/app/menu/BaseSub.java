package com.ixmenex.common.app.menu;

/**
 * A menu entry shown as a tile or drawer item.
 */
public interface BaseSub extends MenuType {
    int getIconRes();
}
