/*
 * Orders ServerType objects by ascending priority, subtracting priorities so lower values come
 * first.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.resource.ServerType;

import java.util.Comparator;

//按优先级从小到大比较ServerType对象
class Sorter implements Comparator<ServerType> {
    public Sorter() {
    }

    public int compare(ServerType o1, ServerType o2) {
        return o1.getPriority() - o2.getPriority();
    }
}
