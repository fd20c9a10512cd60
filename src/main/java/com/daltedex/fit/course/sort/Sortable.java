/*
 * An item that reports its own position in a sorted order.
 */
package com.daltedex.fit.course.sort;

public interface Sortable {
    int getSortPosition();
}
