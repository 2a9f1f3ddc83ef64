/*
 * A titled group with an icon that lists the submenu entries it contains.
 */
package com.ixmenex.common.app.menu;

import java.util.List;

public interface AbstSubGroup {
    List<BaseSub> getSubs();

    int getTitleRes();

    int getIconRes();
}
