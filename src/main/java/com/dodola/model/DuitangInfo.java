package com.dodola.model;

import com.nornelio.entity.FoodTemp;

/**
 * 瀑布流列表中的一条美食，与 FoodTemp 字段相同（Id 也是翻页游标）。
 */
public class DuitangInfo extends FoodTemp {

}
