/*
 * Two kinds of order listing: current and history.
 */
package cn.jalvetix.matrix.model;

public enum OrderType {
    CURRENT,
    HISTORY;
}
