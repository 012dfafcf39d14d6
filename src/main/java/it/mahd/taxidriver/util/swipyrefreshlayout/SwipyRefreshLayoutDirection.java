package it.mahd.taxidriver.util.swipyrefreshlayout;

/**
 * The edge a refresh was pulled from.
 */
public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM
}
