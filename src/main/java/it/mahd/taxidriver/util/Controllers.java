package it.mahd.taxidriver.util;

/** Placeholder held by Main and Book; it has no members. */
public class Controllers {
}
