/*
 * Describes a main menu as titled groups of submenus plus a flat list of quick-menu entries.
 */
package com.ixmenex.common.app.menu;

import java.util.List;

public interface AbstMain extends MenuType {
    List<AbstSubGroup> getGroups();

    List<BaseSub> getQuickMenus();

    @Deprecated
    default String getMenuType() {
        return null;
    }
}
