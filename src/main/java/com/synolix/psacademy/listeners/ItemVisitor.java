/*
 * A visitor with one visit overload for each of five model types. Java picks the overload from the
 * argument's compile-time type, not its runtime class.
 */
package com.synolix.psacademy.listeners;

import com.synolix.psacademy.model.BannerItem;
import com.synolix.psacademy.model.CategoryEvent;
import com.synolix.psacademy.model.CategoryItem;
import com.synolix.psacademy.model.MenuEvent;
import com.synolix.psacademy.model.NoticeItem;

public interface ItemVisitor {

    void visit(CategoryItem categoryItem);
    void visit(CategoryEvent categoryEvent);
    void visit(MenuEvent menuEvent);
    void visit(BannerItem bannerItem);
    void visit(NoticeItem noticeItem);

}
